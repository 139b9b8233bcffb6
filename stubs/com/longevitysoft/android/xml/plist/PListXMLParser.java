// Stand-in for the longevitysoft plist library (not on Maven Central): parses plist XML text with
// the platform's SAX parser into the handler's PList. Only the members AEPriceMatrix calls.
package com.longevitysoft.android.xml.plist;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class PListXMLParser
{
	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler)
	{
		this.handler = handler;
	}

	public PListXMLHandler getHandler()
	{
		return handler;
	}

	public void parse(String xml)
	{
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("plist parse failed", e);
		}
	}
}
