package mustang.xml;

import java.util.ArrayList;

/**
 * XML 节点: an ordered content of child Elements and text Strings.
 */
public abstract class Node {
	Node parent;
	ArrayList<Object> content = new ArrayList<Object>();
	public int getContentCount() {
		return content.size();
	}
	public Object getContent(int i) {
		return content.get(i);
	}
	public void addContent(Object o) {
		addContent(content.size(), o);
	}
	public void addContent(int i, Object o) {
		// Only Nodes are linked back to this parent; text gets no parent.
		if (o instanceof Node) {
			((Node) o).parent = this;
		}
		content.add(i, o);
	}
	public Object removeContent(int i) {
		Object o = content.remove(i);
		// The removed node is unlinked from this parent.
		if (o instanceof Node) {
			((Node) o).parent = null;
		}
		return o;
	}
	/** index of the first child element of that name (any when null), -1 when none */
	public int indexElement(String name, String namespace) {
		// namespace is not compared.
		for (int i = 0; i < content.size(); i++) {
			Object o = content.get(i);
			if (o instanceof Element && (name == null || name.equals(((Element) o).name))) {
				return i;
			}
		}
		return -1;
	}
	/** reads child elements and text (whitespace only text is dropped) up to an end token */
	protected void readContent(XmlReader reader) {
		// Loops until a token other than START_TAG or TEXT comes, and leaves the reader on that
		// token without consuming it.
		while (true) {
			int t = reader.getTokenType();
			if (t == XmlReader.START_TAG) {
				Element e = new Element();
				// e.read consumes up to and past its end tag, so the loop goes on at the next
				// sibling.
				e.read(reader);
				addContent(e);
			} else if (t == XmlReader.TEXT) {
				String s = reader.getText();
				if (s.trim().length() > 0) {
					addContent(s);
				}
				reader.nextToken();
			} else {
				return;
			}
		}
	}
	protected void writeContent(XmlWriter writer) {
		for (int i = 0; i < content.size(); i++) {
			Object o = content.get(i);
			if (o instanceof Node) {
				((Node) o).write(writer);
			} else {
				// Content that is not a Node is written through toString as escaped text.
				writer.text(o.toString());
			}
		}
	}
	public abstract void read(XmlReader reader);
	public abstract void write(XmlWriter writer);
}
