package shelby.updateService.client.updateUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import mustang.io.ByteBuffer;
import mustang.net.DataAccessException;
import mustang.util.VersionKit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shelby.updateService.server.DownloadServer;
import shelby.updateService.server.UpdateFilePort;

public class UpdateRulesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsAreBuiltForEveryNewerVersion() throws Exception
	{
		File root = tmp.getRoot();
		// By number 10.0 is newer than 2.0, though "10.0" sorts first as text.
		for (String v : new String[] { "2.0", "10.0" })
		{
			new File(root, "p/" + v + "/res").mkdirs();
			Files.write(new File(root, "p/" + v + "/res/a.txt").toPath(), v.getBytes());
		}
		DownloadServer server = new DownloadServer();
		server.setPath(root + File.separator);
		server.setDownloadList("p");
		server.build();
		// The list for 2.0 to 10.0 lies at p/10.0/2.0. Its records are name,length,md5,operation
		// and end with "|". Here that is a.txt, 4 bytes ("10.0"), m.
		assertEquals("a.txt,4,43a1437f7f656cd8be7c996c58719e0a,m|",
				new String(Files.readAllBytes(new File(root, "p/10.0/2.0").toPath())));
	}

	@Test
	public void filePortServesListsAndResourcesButNothingOutsideItsVersion() throws Exception
	{
		File root = tmp.getRoot();
		new File(root, "1.2/res").mkdirs();
		new File(root, "1.0/res").mkdirs();
		// A hand-written list from 1.0 to 1.2, 12 bytes long.
		Files.write(new File(root, "1.2/1.0").toPath(), "a.txt,1,0,d|".getBytes());
		Files.write(new File(root, "1.2/res/a.txt").toPath(), "new".getBytes());
		Files.write(new File(root, "1.0/res/a.txt").toPath(), "old".getBytes());
		UpdateFilePort port = new UpdateFilePort();
		port.setPath(root + "/1.2");
		port.setResDirectroy("res");
		for (String name : new String[] { "1.0", "a.txt" })
		{
			ByteBuffer b = new ByteBuffer();
			b.writeUTF(name);
			b = port.access(null, b);
			assertEquals(name, b.readUTF());
			// The length comes back: 12 for list "1.0", and 3 for a.txt ("new" from res, not
			// "old").
			assertEquals(name.length() == 3 ? 12 : 3, b.readLong());
		}
		ByteBuffer b = new ByteBuffer();
		// A path climbing out of the version folder is refused with type 570.
		b.writeUTF("../../1.0/res/a.txt");
		try
		{
			port.access(null, b);
			fail();
		}
		catch (DataAccessException e)
		{
			assertEquals(570, e.getType());
		}
	}

	@Test
	public void recordParsesAndSavesBackUnchanged()
	{
		UpdateUnit unit = new UpdateUnit("sub/a.txt,6,90569dfd20790019d5e815cc2577f42a,m");
		assertEquals("sub/a.txt", unit.getFileName());
		assertEquals(6, unit.getLength());
		assertEquals('m', unit.getOperate());
		assertFalse(unit.isFinish());
		unit.setFinish(true);
		// save() keeps the finish flag along with the parsed fields.
		UpdateUnit back = new UpdateUnit(unit.save());
		assertEquals(6, back.getLength());
		assertEquals("90569dfd20790019d5e815cc2577f42a", back.getMd5());
		assertTrue(back.isFinish());
	}

	@Test
	public void versionsCompareByNumberNotText()
	{
		assertEquals(1, VersionKit.versionCompara("10.0", "2.0"));
		assertEquals(1, VersionKit.versionCompara("1.10", "1.9"));
		assertEquals(-1, VersionKit.versionCompara("1.0", "1.0.1"));
		// Trailing zero parts are ignored, so 1.2.0 equals 1.2.
		assertEquals(0, VersionKit.versionCompara("1.2.0", "1.2"));
		// A part that is not a number gives Integer.MAX_VALUE instead of an order.
		assertEquals(Integer.MAX_VALUE, VersionKit.versionCompara("1.x", "1.0"));
		assertFalse(VersionKit.checkFormat("1"));
	}
}
