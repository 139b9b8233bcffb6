package mustang.xml.parser;

import mustang.context.Context;
import mustang.text.Translator;

/**
 * Translator whose texts are the strings named in a context.
 */
public class ContextTranslator extends Translator {
	Context context;

	public ContextTranslator(Translator parent, Context context) {
		super(parent);
		this.context = context;
	}

	@Override
	public String getText(String key) {
		Object o = context.get(key);
		// Only String values count; other objects and absent keys give null.
		return o instanceof String ? (String) o : null;
	}
}
