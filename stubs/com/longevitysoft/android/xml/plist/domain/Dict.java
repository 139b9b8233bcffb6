// Stand-in for the longevitysoft plist library (not on Maven Central): a plist <dict>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.HashMap;

public class Dict extends HashMap<String, Object>
{
	/** The array under the key, or null when there is none. */
	public Array getConfigurationArray(String key)
	{
		Object value = get(key);
		return value instanceof Array ? (Array)value : null;
	}
}
