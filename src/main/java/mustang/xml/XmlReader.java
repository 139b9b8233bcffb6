package mustang.xml;

import java.io.Reader;

/**
 * XML 读取器, pull style: nextToken moves to the next token and returns its type.
 */
public interface XmlReader {
	/**
	 * Token types returned by nextToken and getTokenType; they are not the StAX event numbers.
	 */
	int START_DOCUMENT = 0;
	int END_DOCUMENT = 1;
	int START_TAG = 2;
	int END_TAG = 3;
	int TEXT = 4;
	void setInput(Reader reader);
	int nextToken();
	int getTokenType();
	/** throws XmlReaderException unless at the given type (and name, when not null) */
	void require(int type, String namespace, String name);
	String getName();
	String getText();
	int getAttributeCount();
	String getAttributeName(int i);
	String getAttributeValue(int i);
	String getInputEncoding();
	Object getProperty(String name);
}
