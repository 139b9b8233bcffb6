// Stand-in for the longevitysoft plist library (not on Maven Central): a plist <real> or <integer>.
package com.longevitysoft.android.xml.plist.domain;

public class Real
{
	private final float value;

	public Real(float value)
	{
		this.value = value;
	}

	public float getValue()
	{
		return value;
	}
}
