package mustang.xml.parser;

import mustang.context.Context;
import mustang.xml.Element;

/**
 * XmlContext where a tag with no parser of its own that holds a '.' is a class name:
 * &lt;mustang.net.expand.AttributePort id="a"/&gt; is &lt;obj class="..." id="a"/&gt;.
 */
public class ClassNameXmlContext extends XmlContext {
	public ClassNameXmlContext(Context parent) {
		super(parent);
	}

	@Override
	protected NormalParser getDefaultParser(Element el) {
		// indexOf > 0 needs a '.' after the first character; any other tag gets no default parser.
		return el.getName().indexOf('.') > 0 ? getParser("obj") : null;
	}
}
