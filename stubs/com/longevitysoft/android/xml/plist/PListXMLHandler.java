// Stand-in for the longevitysoft plist library (not on Maven Central): SAX handler building a PList
// from <dict>, <array>, <key>, <real>, <integer> and <string> elements.
package com.longevitysoft.android.xml.plist;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.Real;

public class PListXMLHandler extends DefaultHandler
{
	private PList plist;
	private final Deque<Object> open = new ArrayDeque<Object>();
	private final Deque<String> keys = new ArrayDeque<String>();
	private final StringBuilder text = new StringBuilder();

	public PList getPlist()
	{
		return plist;
	}

	public InputSource resolveEntity(String publicId, String systemId)
	{
		return new InputSource(new StringReader("")); // the plist DTD is not fetched
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		text.setLength(0);
		if (qName.equals("plist"))
			plist = new PList();
		else if (qName.equals("dict") || qName.equals("array"))
			open.push(qName.equals("dict") ? new Dict() : new Array());
	}

	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		String value = text.toString().trim();
		text.setLength(0);
		if (qName.equals("key"))
			keys.push(value);
		else if (qName.equals("dict") || qName.equals("array"))
			add(open.pop());
		else if (qName.equals("real") || qName.equals("integer"))
			add(new Real(Float.parseFloat(value)));
		else if (qName.equals("string"))
			add(value);
	}

	private void add(Object element)
	{
		Object parent = open.peek();
		if (parent instanceof Dict)
			((Dict)parent).put(keys.pop(), element);
		else if (parent instanceof Array)
			((Array)parent).add(element);
		else
			plist.setRootElement(element);
	}
}
