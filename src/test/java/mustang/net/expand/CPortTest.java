package mustang.net.expand;

import static org.junit.Assert.*;

import mustang.io.ByteBuffer;
import mustang.net.Connect;
import mustang.xml.parser.ClassNameXmlContext;
import mustang.xml.parser.XmlContext;

import org.junit.Test;

public class CPortTest {
	/**
	 * Upstream is [UTF code][UTF xml command]. A command that ran shows up as the id it defines in
	 * the context.
	 */
	static void send(CPort port, String code, String id) {
		ByteBuffer up = new ByteBuffer();
		up.writeUTF(code);
		up.writeUTF("<string id='" + id + "'>hi</string>");
		port.transmit(new Connect(), up);
	}

	@Test
	public void commandsAreTakenOnlyWithTheCodeThatWasSet() {
		XmlContext context = new ClassNameXmlContext(null);
		CPort port = new CPort();
		port.setXmlContext(context);
		// as started without -DcCode: no code opens the port, its class name neither
		send(port, "", "a");
		send(port, CPort.class.getName(), "b");
		assertNull(context.get("a"));
		assertNull(context.get("b"));
		// Only the code set here opens the port. A wrong code is dropped silently, with no
		// exception.
		port.setCode("secret");
		send(port, "wrong", "c");
		send(port, "secret", "d");
		assertNull(context.get("c"));
		assertEquals("hi", context.get("d"));
	}
}
