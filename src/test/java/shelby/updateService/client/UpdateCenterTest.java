package shelby.updateService.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import mustang.back.BackKit;
import mustang.event.ChangeAdapter;
import mustang.io.ByteBuffer;
import mustang.net.PortService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shelby.back.MinaMain;
import shelby.updateService.ConstDefine;
import shelby.updateService.server.UpdateFilePort;

/** The server from conf/server.xml and conf/update.xml, a client folder at the oldest version. */
public class UpdateCenterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** damages the first chunk of a.txt in transit */
	static class DamagingFilePort extends UpdateFilePort
	{
		int served, aServed;

		public int accessFile(File file, String path, long offset, int length, ByteBuffer up)
		{
			int r = super.accessFile(file, path, offset, length, up);
			served++;
			if (path.equals("a.txt") && aServed++ == 0)
			{
				// Flips the low bit of the last byte this call wrote. The test then expects a.txt
				// to be served exactly twice.
				up.getArray()[up.top() - 1] ^= 1;
			}
			return r;
		}
	}

	static void copy(Path from, Path to) throws Exception
	{
		try (Stream<Path> s = Files.walk(from))
		{
			for (Path p : (Iterable<Path>) s::iterator)
			{
				Path t = to.resolve(from.relativize(p).toString());
				// Files.walk lists a folder before anything inside it, so each directory exists
				// before its files are copied.
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t);
			}
		}
	}

	static void update(String url, final int end) throws Exception
	{
		final UpdateCenter center = new UpdateCenter();
		final CountDownLatch done = new CountDownLatch(1);
		// File chunks go through port 32 instead, which the test replaces with DamagingFilePort.
		center.setVersionPort(31);
		center.setListener(new ChangeAdapter()
		{
			public void change(Object source, int type)
			{
				// A found version only starts the update once its info is configured; the wanted
				// end event releases the latch.
				if (type == ConstDefine.NEW_VERSION)
					center.configureUpdateInfo();
				else if (type == end)
					done.countDown();
			}
		});
		center.setUrl(url);
		center.producer.collate(System.currentTimeMillis());
		center.initUpdateInfo();
		// The 30-second bound fails the test rather than hanging it when no end event comes.
		assertTrue("update done", done.await(30, TimeUnit.SECONDS));
	}

	@Test
	public void oldestFolderEndsAtTheNewestVersion() throws Exception
	{
		File root = tmp.getRoot();
		copy(new File("conf/update/test").toPath(), new File(root, "test").toPath());
		String xml = new String(Files.readAllBytes(new File("conf/update.xml").toPath()), "UTF-8");
		File updateXml = new File(root, "update.xml");
		// Points update.xml at the temporary copy, so deleting b.txt later leaves the files under
		// conf untouched.
		Files.write(updateXml.toPath(), xml.replace("conf/update/", root + "/").getBytes("UTF-8"));
		int port;
		// Port 0 lets the system pick a free port; the socket is closed so the server can bind it.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		System.clearProperty("monitorXmls");
		System.setProperty("loadXmls", "conf/server.xml:" + updateXml);
		System.setProperty("serverPort", "" + port);
		System.setProperty("localAddress", "127.0.0.1");
		new MinaMain().start();
		DamagingFilePort files = new DamagingFilePort();
		files.setPath(root + "/test/1.10");
		files.setResDirectroy("res");
		((PortService) BackKit.getContext().get("service")).setPort(32, files);
		new shelby.fore.Main().start();

		File client = new File(root, "client");
		Path newest = new File(root, "test/1.10/res").toPath();
		copy(new File(root, "test/1.0/res").toPath(), client.toPath());
		Files.write(new File(client, "version").toPath(), "1.0".getBytes());
		// Update paths are built from this static home, which needs its trailing separator.
		ConstDefine.home = client + File.separator;
		update("tcp://127.0.0.1:" + port, ConstDefine.UPDATE_SUCCESS);

		try (Stream<Path> s = Files.walk(newest))
		{
			for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator)
				assertArrayEquals(p.toString(), Files.readAllBytes(p),
						Files.readAllBytes(client.toPath().resolve(newest.relativize(p).toString())));
		}
		assertFalse(new File(client, "sub/old.txt").exists());
		assertEquals("1.10", new String(Files.readAllBytes(new File(client, "version").toPath())));
		// a.txt is served twice: once damaged, then once intact.
		assertEquals(2, files.aServed);

		// Updating a folder that is already at the newest version must fetch no file.
		int served = files.served;
		update("tcp://127.0.0.1:" + port, ConstDefine.UPDATE_SUCCESS);
		assertEquals(served, files.served);

		// a file gone from the server: its download fails, and the update says so
		new File(root, "test/1.10/res/b.txt").delete();
		// A fresh 1.0 folder, so the first client's finished state plays no part.
		client = new File(root, "client2");
		copy(new File(root, "test/1.0/res").toPath(), client.toPath());
		Files.write(new File(client, "version").toPath(), "1.0".getBytes());
		ConstDefine.home = client + File.separator;
		update("tcp://127.0.0.1:" + port, ConstDefine.UPDATE_FAIL);
	}
}
