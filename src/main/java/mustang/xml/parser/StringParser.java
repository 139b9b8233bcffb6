/*
 * Returns the element's first text unchanged as the parsed value.
 */
package mustang.xml.parser;

import mustang.xml.Element;

public final class StringParser extends NormalParser
{
	public Object normalParse(Element el, XmlContext xc, Object container) 
	{
		return el.getFirstText();
	}	
}
