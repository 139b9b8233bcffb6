package com.norratia.social.auth.model;

public enum HttpMethod
{
	/**
	 * Each constant's name() is sent as the request method and opens the OAuth base string.
	 */
	GET, POST
}
