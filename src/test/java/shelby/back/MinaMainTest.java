package shelby.back;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import mustang.back.BackKit;
import mustang.event.ChangeAdapter;
import mustang.io.ByteBuffer;
import mustang.net.Connect;
import mustang.net.DataAccessException;
import mustang.net.PortService;
import mustang.net.URL;
import mustang.net.expand.ConnectFactory;
import mustang.net.expand.DataAccessHandler;
import mustang.net.expand.FilePort;

import org.junit.BeforeClass;
import org.junit.Test;

import shelby.net.ClientMinaConnectFactory;
import shelby.serverOnMina.DataHandle;

/** The server started from conf/, and a client made by shelby.fore.Main. */
public class MinaMainTest {
	static File xml, files;
	static Connect client, server;
	static DataAccessHandler dao = DataAccessHandler.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("server").toFile();
		xml = new File(dir, "server.xml");
		Files.copy(new File("conf/server.xml").toPath(), xml.toPath());
		files = new File(dir, "htdocs");
		new File(files, "sub").mkdirs();
		byte[] big = new byte[5000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) i;
		}
		Files.write(new File(files, "big.bin").toPath(), big);
		int port;
		// Port 0 picks a free port. The socket is closed so the server can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// MinaMain reads these properties when it starts, so they must be set before start().
		System.setProperty("loadXmls", xml.getPath());
		System.setProperty("monitorXmls", xml.getPath());
		System.setProperty("serverPort", "" + port);
		System.setProperty("localAddress", "127.0.0.1");
		// Port 9 commands must carry this code. "right" is used below.
		System.setProperty("cCode", "right");
		new MinaMain().start();
		PortService service = (PortService) BackKit.getContext().get("service");
		((FilePort) service.getPort(21)).setPath(files.getPath());
		((DataHandle) BackKit.getContext().get("serverHandle")).addListener(new ChangeAdapter() {
			public void change(Object source, int type) {
				if (type == Connect.OPEN_CHANGED) {
					server = (Connect) source;
				}
			}
		});
		new shelby.fore.Main().start();
		client = ConnectFactory.getConnect(new URL("tcp", "127.0.0.1", port, null));
	}

	static String[] attributes() {
		ByteBuffer r = dao.access(client, 11, null);
		// Reply: [u16 count][count UTF strings][long server time].
		String[] a = new String[r.readUnsignedShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = r.readUTF();
		}
		assertTrue(Math.abs(r.readLong() - System.currentTimeMillis()) < 60000);
		return a;
	}

	static void waitFor(String what, java.util.concurrent.Callable<Boolean> ok) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s.
		for (int i = 0; i < 100 && !ok.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(what, ok.call());
	}

	@Test
	public void portsAnswer() throws Exception {
		// the client's ping goes to port 1 (echo) as [1][2][code] and comes back to its port 2
		((ClientMinaConnectFactory) ConnectFactory.getFactory()).ping(System.currentTimeMillis() - 5000);
		// The ping was dated 5 s back, so the measured round trip is at least 5000.
		waitFor("echo", () -> client.getPing() >= 5000);
		// 2 ping on the server's side of the connection
		server.setPingCodeTime(77, System.currentTimeMillis() - 3000);
		ByteBuffer b = new ByteBuffer();
		b.writeShort(2);
		b.writeInt(77);
		client.send(b);
		waitFor("ping", () -> server.getPing() >= 3000);
		// 6 time
		assertTrue(Math.abs(dao.access(client, 6, null).readLong() - System.currentTimeMillis()) < 60000);
		// 11 attributes from conf/server.xml
		assertTrue(Arrays.asList(attributes()).contains("1.0"));
		// 21 and 22 (this connection has a session) listing, a file's bytes (longer than one
		// 2048-byte buffer), 570 outside the root
		assertNotNull(server.getSource());
		((FilePort) ((PortService) BackKit.getContext().get("service")).getPort(22)).setPath(files.getPath());
		b = new ByteBuffer();
		// An empty name lists the root: the flag byte is 0, followed by an entry count, here 2.
		b.writeUTF("");
		ByteBuffer r = dao.access(client, 22, b);
		r.readUTF();
		r.readLong();
		r.readLong();
		assertEquals(0, r.readByte());
		assertEquals(2, r.readUnsignedShort());
		b = new ByteBuffer();
		b.writeUTF("big.bin");
		b.writeLong(1000);
		// Offset 1000 and length 3000 run past one 2048-byte buffer. The first byte is (byte)1000,
		// since big[i] = (byte)i.
		b.writeInt(3000);
		r = dao.access(client, 21, b);
		assertEquals("big.bin", r.readUTF());
		assertEquals(5000, r.readLong());
		r.readLong();
		assertEquals(1, r.readByte());
		assertEquals(1000, r.readLong());
		assertEquals(3000, r.readInt());
		assertEquals((byte) 1000, r.readByte());
		// 2999 of the 3000 bytes are left after the one read.
		assertEquals(2999, r.length());
		b = new ByteBuffer();
		b.writeUTF("../server.xml");
		try {
			dao.access(client, 21, b);
			fail();
		} catch (DataAccessException e) {
			assertEquals(570, e.getType());
		}
		// 9 xml command: a wrong code is ignored, the right one changes the context
		for (String code : new String[] { "wrong", "right" }) {
			b = new ByteBuffer();
			b.writeShort(9);
			b.writeUTF(code);
			b.writeUTF("<obj id='attributes'><set><string>motd</string><string>" + code
					+ "</string></set></obj>");
			// These sends get no reply. The check below relies on both commands running before the
			// next request is answered.
			client.send(b);
		}
		String[] a = attributes();
		assertTrue(Arrays.asList(a).contains("right"));
		assertFalse(Arrays.asList(a).contains("wrong"));
		// the client's connection asked for by host name is found again, not opened anew
		URL url = new URL("tcp", "localhost", client.getURL().getPort(), null);
		assertSame(ConnectFactory.getConnect(url), ConnectFactory.getConnect(url));
	}

	@Test
	public void editedXmlIsReloaded() throws Exception {
		String s = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
		// "shelby" in the copied xml turns up among the attributes, so after the rename "reloaded"
		// should appear there.
		Files.write(xml.toPath(), s.replace("shelby", "reloaded").getBytes("UTF-8"));
		// Moving the mtime 2 s forward makes the change visible even with coarse file timestamps.
		xml.setLastModified(xml.lastModified() + 2000);
		waitFor("reload", () -> Arrays.asList(attributes()).contains("reloaded"));
	}
}
