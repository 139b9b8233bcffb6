package mustang.xml.parser;

import mustang.xml.Element;

/**
 * 元素解析器: normalParse makes the element's value; parse also names it in the context when
 * the element has an id attribute.
 */
public abstract class NormalParser {
	public static final String ID = "id";
	public Object parse(Element el, XmlContext xc, Object container) {
		Object obj = normalParse(el, xc, container);
		String id = el.getAttribute(ID);
		// A null result is never named, even when the element has an id.
		if (id != null && obj != null) {
			xc.set(id, obj);
		}
		return obj;
	}
	/**
	 * @param container the object whose method the value is for, or null
	 */
	public abstract Object normalParse(Element el, XmlContext xc, Object container);
}
