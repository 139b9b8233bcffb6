package mustang.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileComparatorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File write(String path, String text) throws Exception
	{
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void recordsAddedModifiedAndDeletedFiles() throws Exception
	{
		write("a1/same.txt", "same");
		write("a2/same.txt", "same");
		write("a1/lib/x.jar", "new");
		write("a2/lib/x.jar", "old");
		write("a1/add.txt", "abc");
		write("a2/gone.txt", "x");
		write("a2/old/o.txt", "o");
		String a1 = tmp.getRoot() + "/a1", a2 = tmp.getRoot() + "/a2";
		// Records are path,size,hex digest,flag, joined by "|". Their order is not fixed, hence
		// the sets.
		String result = FileComparator.comparatorDirectory(a1, a2, "");
		HashSet<String> records = new HashSet<String>(Arrays.asList(mustang.text.TextKit.split(result, "|")));
		// Added and modified files are named under a1 with their new size, and deleted ones under
		// a2. same.txt is equal in both and appears nowhere.
		HashSet<String> expected = new HashSet<String>(Arrays.asList(
				a1 + "/lib/x.jar,3,22af645d1859cb5ca6da0c484f1f37ea,m",
				a1 + "/add.txt,3,900150983cd24fb0d6963f7d28e17f72,a",
				a2 + "/gone.txt,0,0,d",
				a2 + "/old/o.txt,1,d95679752134a2d9eb61dbd7b91c4bcc,d"));
		assertEquals(expected, records);
	}

	/**
	 * The first argument must be a directory. A plain file throws FileNotFoundException.
	 */
	@Test(expected = FileNotFoundException.class)
	public void refusesAPlainFile() throws Exception
	{
		write("a1/f.txt", "f");
		new File(tmp.getRoot(), "a2").mkdirs();
		FileComparator.comparatorDirectory(tmp.getRoot() + "/a1/f.txt", tmp.getRoot() + "/a2", "");
	}
}
