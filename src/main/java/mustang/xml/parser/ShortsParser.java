/*
 * Turns an element's first text into a short array: the text is split on commas, each piece is
 * parsed as a long and narrowed to short, and missing text yields null.
 */
package mustang.xml.parser;

import mustang.text.TextKit;
import mustang.xml.Element;

public final class ShortsParser extends NormalParser
{
	public Object normalParse(Element el, XmlContext xc, Object container) 
	{
		String text = el.getFirstText();
		short[] result = null;
		if (text != null)
		{
			String[] strs = TextKit.split(text, ',');
			result = new short[strs.length];
			for (int i = 0; i < strs.length; i++)
			{
				long num = TextKit.parseLong(strs[i]);
				result[i] = (short)num;
			}
		}
		return result;
	}
}
