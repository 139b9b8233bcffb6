package com.b;

import android.net.Uri;

/** Stand-in for KakaoShare's link SDK: its message builder: a text and a link, built into a query. */
public class KC_d
{
	private final Uri.Builder message = new Uri.Builder();

	public KC_d a(String text) throws KC_c
	{
		message.appendQueryParameter("text", text);
		return this;
	}

	public KC_d a(String linkText, String url) throws KC_c
	{
		message.appendQueryParameter("link_text", linkText).appendQueryParameter("link_url", url);
		return this;
	}

	public String a() throws KC_c
	{
		return message.build().getEncodedQuery();
	}
}
