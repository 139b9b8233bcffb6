/*
 * Splits the element's first text into a string array, using its separator attribute or, if that
 * is absent, the pipe default; missing text yields null.
 */
package mustang.xml.parser;

import mustang.text.TextKit;
import mustang.xml.Element;

public final class StringsParser extends NormalParser
{
	public static final String SEPARATOR = "|";
	
	public Object normalParse(Element el, XmlContext xc, Object container)
	{
		String text = el.getFirstText();
		String[] strs = null;
		if (text != null)
		{
			String token = el.getAttribute("separator");
			if (token == null) token = SEPARATOR;
			strs = TextKit.split(text, token);
		}
		return strs;
	}
}
