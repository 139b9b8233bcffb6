/*
 * Builds a FieldValue from an element's first text, typed by its optional type attribute compared
 * without case. With no type attribute, the raw string is kept with a null type, even when it is
 * empty.
 */
package mustang.xml.parser;

import mustang.field.FieldValue;
import mustang.text.TextKit;
import mustang.xml.Element;

public class ValueParser extends NormalParser
{
	public Object normalParse(Element el, XmlContext xc, Object container) 
	{
		FieldValue fv = null;
		String value = el.getFirstText();
		if (value != null)
		{
			String type = el.getAttribute("type");
			if (type == null)
				fv = new FieldValue(null, value);
			else if (value.length() > 0)
			{
				// This is reached only for non-empty text. An unknown type name, or empty text
				// with a type, leaves fv null. Byte and short are narrowed from an int parse, so
				// 300 as byte becomes 44.
				if ("int".equalsIgnoreCase(type))
					fv = new FieldValue(Integer.TYPE, new Integer(TextKit.parseInt(value)));
				else if ("long".equalsIgnoreCase(type))
					fv = new FieldValue(Long.TYPE, new Long(TextKit.parseLong(value)));
				else if ("boolean".equalsIgnoreCase(type))
					fv = new FieldValue(Boolean.TYPE, new Boolean(TextKit.parseBoolean(value)));
				else if ("byte".equalsIgnoreCase(type))
					fv = new FieldValue(Byte.TYPE, new Byte((byte)TextKit.parseInt(value)));
				else if ("short".equalsIgnoreCase(type))
					fv = new FieldValue(Short.TYPE, new Short((short)TextKit.parseInt(value)));
				else if ("char".equalsIgnoreCase(type))
					fv = new FieldValue(Character.TYPE, new Character(value.charAt(0)));
				else if ("float".equalsIgnoreCase(type))
					fv = new FieldValue(Float.TYPE, new Float(value));
				else if ("double".equalsIgnoreCase(type))
					fv = new FieldValue(Double.TYPE, new Double(value));
			}
		}
		return fv;		
	}

}
