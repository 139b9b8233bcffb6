// Stand-in for the longevitysoft plist library (not on Maven Central): a parsed plist document.
package com.longevitysoft.android.xml.plist.domain;

public class PList
{
	private Object root;

	public Object getRootElement()
	{
		return root;
	}

	public void setRootElement(Object root)
	{
		this.root = root;
	}
}
