package com.b;

/** Stand-in for KakaoShare's link SDK: its exception (not served by any registry here). */
public class KC_c extends Exception
{
	public KC_c(String message)
	{
		super(message);
	}
}
