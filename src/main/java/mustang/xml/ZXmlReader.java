package mustang.xml;

import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * XmlReader on the JDK's StAX parser; comments, processing instructions and the DTD are skipped.
 */
public class ZXmlReader implements XmlReader {
	/**
	 * The property name that getProperty answers from the document's standalone declaration.
	 */
	static final String STANDALONE = "http://www.w3.org/XML/properties.html#xmldecl-standalone";
	XMLStreamReader reader;
	int type;
	public void setInput(Reader in) {
		XMLInputFactory f = XMLInputFactory.newInstance();
		// Coalescing merges adjacent text and CDATA into one event, so readContent gets one TEXT
		// token for each run of text.
		f.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		try {
			reader = f.createXMLStreamReader(in);
		} catch (XMLStreamException e) {
			throw new XmlReaderException(this + " setInput", e);
		}
		// The reader starts before the first token; nextToken must be called to reach the root
		// element.
		type = START_DOCUMENT;
	}
	public int nextToken() {
		try {
			// Comments, processing instructions, the DTD and all other events fall to default and
			// are skipped.
			while (true) {
				switch (reader.next()) {
				case XMLStreamConstants.START_ELEMENT:
					return type = START_TAG;
				case XMLStreamConstants.END_ELEMENT:
					return type = END_TAG;
				case XMLStreamConstants.CHARACTERS:
				case XMLStreamConstants.CDATA:
				// Ignorable whitespace is reported as TEXT too.
				case XMLStreamConstants.SPACE:
					return type = TEXT;
				case XMLStreamConstants.END_DOCUMENT:
					return type = END_DOCUMENT;
				default:
				}
			}
		} catch (XMLStreamException e) {
			// The error carries the parser's line and column.
			throw new XmlReaderException(e.getMessage(), e, e.getLocation().getLineNumber(),
					e.getLocation().getColumnNumber());
		}
	}
	public int getTokenType() {
		return type;
	}
	public void require(int type, String namespace, String name) {
		// namespace is ignored, and name is only compared when it is given.
		if (this.type != type || (name != null && !name.equals(getName()))) {
			throw new XmlReaderException(this + " require, expected " + type + " " + name
					+ ", found " + this.type, reader.getLocation().getLineNumber(),
					reader.getLocation().getColumnNumber());
		}
	}
	public String getName() {
		return reader.getLocalName();
	}
	public String getText() {
		return reader.getText();
	}
	public int getAttributeCount() {
		return reader.getAttributeCount();
	}
	public String getAttributeName(int i) {
		return reader.getAttributeLocalName(i);
	}
	public String getAttributeValue(int i) {
		return reader.getAttributeValue(i);
	}
	public String getInputEncoding() {
		return reader.getCharacterEncodingScheme();
	}
	public Object getProperty(String name) {
		if (STANDALONE.equals(name)) {
			// null when the declaration sets no standalone value.
			return reader.standaloneSet() ? Boolean.valueOf(reader.isStandalone()) : null;
		}
		return reader.getProperty(name);
	}
}
