package mustang.xml;

import java.io.Writer;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * XML 写出器 on the JDK's StAX writer.
 */
public class XmlWriter {
	XMLStreamWriter writer;
	public XmlWriter(Writer out) {
		try {
			// Creation and write failures surface as IllegalStateException, so callers need not
			// handle a checked exception.
			writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
	public void startDocument(String encoding, Boolean standalone) {
		try {
			if (encoding != null) {
				// With an encoding given, the declaration names version 1.0.
				writer.writeStartDocument(encoding, "1.0");
			} else {
				writer.writeStartDocument();
			}
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
	public void endDocument() {
		try {
			// Closes any elements still open, then flushes; the underlying Writer is not closed
			// here.
			writer.writeEndDocument();
			writer.flush();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
	public void startTag(String name) {
		try {
			writer.writeStartElement(name);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
	public void attribute(String name, String value) {
		try {
			writer.writeAttribute(name, value);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
	public void text(String text) {
		try {
			// The StAX writer escapes the text.
			writer.writeCharacters(text);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
	public void endTag() {
		try {
			writer.writeEndElement();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
}
