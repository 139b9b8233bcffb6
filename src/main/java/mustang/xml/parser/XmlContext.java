package mustang.xml.parser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import mustang.context.Context;
import mustang.xml.Document;
import mustang.xml.Element;
import mustang.xml.ZXmlReader;

/**
 * XML 上下文: named objects (looked up in the parent when absent), built from xml. Each child of
 * a file's root element is parsed in order by the parser registered for its tag name:
 * obj (ObjParser), value (ValueParser), string, strings, shorts.
 */
public class XmlContext implements Context {
	Context parent;
	HashMap map = new HashMap();
	HashMap parsers = new HashMap();
	ClassLoader loader = XmlContext.class.getClassLoader();

	/**
	 * Each context starts with the five built-in tag parsers; a later setParser under the same
	 * name replaces one.
	 */
	public XmlContext(Context parent) {
		this.parent = parent;
		setParser("obj", new ObjParser());
		setParser("value", new ValueParser());
		setParser("string", new StringParser());
		setParser("strings", new StringsParser());
		setParser("shorts", new ShortsParser());
	}

	public Object get(String name) {
		Object obj;
		// map and parsers are plain HashMaps, so every access locks on the map itself.
		synchronized (map) {
			obj = map.get(name);
		}
		// A name mapped to null counts as absent and is looked up in the parent, outside the lock.
		return obj == null && parent != null ? parent.get(name) : obj;
	}

	public void set(String name, Object value) {
		synchronized (map) {
			map.put(name, value);
		}
	}

	public ClassLoader getClassLoader() {
		return loader;
	}

	public void setClassLoader(ClassLoader loader) {
		this.loader = loader;
	}

	public Class loadClass(String name) {
		try {
			// initialize is true, so the class's static initializers run when it is first loaded
			// through this loader.
			return Class.forName(name, true, loader);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(getClass().getName() + " loadClass, " + name, e);
		}
	}

	public NormalParser getParser(String name) {
		synchronized (parsers) {
			return (NormalParser) parsers.get(name);
		}
	}

	public void setParser(String name, NormalParser parser) {
		synchronized (parsers) {
			parsers.put(name, parser);
		}
	}

	/** the parser for a tag that has none registered; null here */
	protected NormalParser getDefaultParser(Element el) {
		return null;
	}

	/** parses each child element of the file's root */
	public void parse(String file) {
		Document doc = new Document();
		// Always read as UTF-8. The file is closed before any element is parsed, and an
		// IOException becomes an IllegalArgumentException naming the file.
		try (Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			ZXmlReader reader = new ZXmlReader();
			reader.setInput(r);
			doc.read(reader);
		} catch (IOException e) {
			throw new IllegalArgumentException(getClass().getName() + " parse, " + file, e);
		}
		Element[] els = doc.getRootElement().getElements();
		// Children run in document order, and their return values are dropped.
		for (int i = 0; i < els.length; i++) {
			parse(els[i]);
		}
	}

	public Object parse(Element el) {
		return parse(el, null);
	}

	public Object parse(Element el, Object container) {
		// A registered parser wins; getDefaultParser is asked only when none is registered for the
		// tag.
		NormalParser p = getParser(el.getName());
		if (p == null) {
			p = getDefaultParser(el);
		}
		if (p == null) {
			throw new IllegalArgumentException(getClass().getName() + " parse, no parser, " + el);
		}
		return p.parse(el, this, container);
	}
}
