package mustang.xml.parser;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import mustang.net.PortService;
import mustang.net.expand.FilePort;

import org.junit.Test;

public class XmlContextTest {
	XmlContext parse(String xml) throws Exception {
		File f = File.createTempFile("context", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		XmlContext c = new ClassNameXmlContext(null);
		c.set("service", new PortService());
		c.parse(f.getPath());
		return c;
	}

	@Test
	public void objectsAttributesCallsAndReferences() throws Exception {
		XmlContext c = parse("<context>"
				+ "<obj id='files' class='mustang.net.expand.FilePort' path='/srv' maxLength='99' authorized='true'/>"
				+ "<obj id='service'><setPort><value type='int'>21</value><obj id='files'/></setPort>"
				+ "<getPort id='got'>21</getPort></obj>"
				+ "<mustang.net.expand.EchoPort id='echo'/>"
				+ "<strings id='list'>a|b</strings><string id='text'>hi</string>"
				+ "</context>");
		FilePort fp = (FilePort) c.get("files");
		assertEquals("/srv", fp.getPath());
		assertEquals(99, fp.getMaxLength());
		assertTrue(fp.isAuthorized());
		assertSame(fp, ((PortService) c.get("service")).getPort(21));
		assertSame(fp, c.get("got"));
		assertTrue(c.get("echo") instanceof mustang.net.expand.EchoPort);
		assertArrayEquals(new String[] { "a", "b" }, (String[]) c.get("list"));
		assertEquals("hi", c.get("text"));
	}

	@Test
	public void unknownReferenceOrMethodFails() throws Exception {
		for (String xml : new String[] { "<context><obj id='none'/></context>",
				"<context><obj id='service'><setPort>1</setPort></obj></context>",
				"<context><nothing/></context>" }) {
			try {
				parse(xml);
				fail(xml);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
