package mustang.xml;

import java.util.ArrayList;

/**
 * XML 元素: name, attributes, content, and a source object a parser may keep on it.
 */
public class Element extends Node {
	String name;
	/**
	 * Stored flat as name, value pairs: attribute i is at index 2i and its value at 2i + 1.
	 */
	ArrayList<String> attributes = new ArrayList<String>();
	Object source;
	public String getName() {
		return name;
	}
	public Object getSource() {
		return source;
	}
	public void setSource(Object source) {
		this.source = source;
	}
	public int getAttributeCount() {
		return attributes.size() / 2;
	}
	public String getAttributeName(int i) {
		return attributes.get(i * 2);
	}
	public String getAttributeValue(int i) {
		return attributes.get(i * 2 + 1);
	}
	/**
	 * The first match wins if a name appears twice; names compare exactly.
	 */
	public String getAttribute(String name) {
		for (int i = 0; i < attributes.size(); i += 2) {
			if (attributes.get(i).equals(name)) {
				return attributes.get(i + 1);
			}
		}
		return null;
	}
	/** the first text of the content, null when none */
	public String getFirstText() {
		for (int i = 0; i < content.size(); i++) {
			if (content.get(i) instanceof String) {
				return (String) content.get(i);
			}
		}
		return null;
	}
	/** the child elements */
	public Element[] getElements() {
		ArrayList<Element> list = new ArrayList<Element>();
		for (int i = 0; i < content.size(); i++) {
			if (content.get(i) instanceof Element) {
				list.add((Element) content.get(i));
			}
		}
		return list.toArray(new Element[list.size()]);
	}
	@Override
	public void read(XmlReader reader) {
		// Must be called on a START_TAG, and it returns with the reader past the matching END_TAG.
		reader.require(XmlReader.START_TAG, null, null);
		name = reader.getName();
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			attributes.add(reader.getAttributeName(i));
			attributes.add(reader.getAttributeValue(i));
		}
		// Moves off the start tag so that readContent sees the first child token.
		reader.nextToken();
		readContent(reader);
		// readContent stops on any other token, so this checks that it stopped on this element's
		// own end tag.
		reader.require(XmlReader.END_TAG, null, name);
		reader.nextToken();
	}
	@Override
	public void write(XmlWriter writer) {
		writer.startTag(name);
		for (int i = 0; i < attributes.size(); i += 2) {
			writer.attribute(attributes.get(i), attributes.get(i + 1));
		}
		writeContent(writer);
		writer.endTag();
	}
	@Override
	public String toString() {
		return "<" + name + (attributes.isEmpty() ? "" : " " + attributes) + ">";
	}
}
