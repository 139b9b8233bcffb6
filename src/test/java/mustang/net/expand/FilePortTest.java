package mustang.net.expand;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import mustang.io.ByteBuffer;
import mustang.net.Connect;
import mustang.net.DataAccessException;

import org.junit.Test;

public class FilePortTest {
	@Test
	public void pathsThatLeadOutsideTheRootAreRefused() throws Exception {
		File dir = Files.createTempDirectory("files").toFile();
		File root = new File(dir, "root");
		root.mkdir();
		Files.write(new File(root, "in.txt").toPath(), new byte[] { 1, 2 });
		Files.write(new File(dir, "out.txt").toPath(), new byte[] { 3 });
		// root2 starts with root's name. A plain string-prefix check would wrongly let
		// ../root2/x.txt through.
		new File(dir, "root2").mkdir();
		Files.write(new File(dir, "root2/x.txt").toPath(), new byte[] { 4 });
		// A link inside the root that points outside must be refused too, so the check has to
		// follow the link.
		Files.createSymbolicLink(new File(root, "link.txt").toPath(), new File(dir, "out.txt").toPath());
		FilePort port = new FilePort();
		port.setPath(root.getPath());
		// Only in.txt may succeed. Every path that escapes the root must end as error 570.
		for (String name : new String[] { "in.txt", "../out.txt", "link.txt", "../root2/x.txt" }) {
			ByteBuffer up = new ByteBuffer();
			up.writeUTF(name);
			try {
				ByteBuffer r = port.access(new Connect(), up);
				assertEquals(name, r.readUTF());
				assertTrue(name, name.endsWith("in.txt"));
			} catch (DataAccessException e) {
				assertEquals(570, e.getType());
				assertFalse(name, name.endsWith("in.txt"));
			}
		}
	}

	@Test
	public void aFileOver2GBIsReadFromItsOffset() throws Exception {
		File root = Files.createTempDirectory("files").toFile();
		File big = new File(root, "big.bin");
		try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
			// A length past 2^31 overflows an int, so size and offset must be handled as longs.
			raf.setLength((1L << 31) + 5000);
			raf.seek(100);
			raf.write(7);
		}
		FilePort port = new FilePort();
		port.setPath(root.getPath());
		ByteBuffer up = new ByteBuffer();
		up.writeUTF("big.bin");
		up.writeLong(100);
		up.writeInt(10);
		try {
			ByteBuffer r = port.access(new Connect(), up);
			assertEquals("big.bin", r.readUTF());
			// Reply layout: [UTF name][long size][long][byte 1][long offset][int length][data].
			assertEquals((1L << 31) + 5000, r.readLong());
			r.readLong();
			assertEquals(1, r.readByte());
			assertEquals(100, r.readLong());
			assertEquals(10, r.readInt());
			assertEquals(7, r.readByte());
			// 9 of the 10 requested bytes remain after the one read.
			assertEquals(9, r.length());
		} finally {
			big.delete();
		}
	}
}
