package mustang.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextKitTest
{
	@Test
	public void splitKeepsInnerEmptyPartsAndDropsTrailingOnes()
	{
		// A trailing separator yields no empty last part.
		assertArrayEquals(new String[]{"a,1,x,a", "b,2,y,d"}, TextKit.split("a,1,x,a|b,2,y,d|", "|"));
		// Adjacent separators give an inner empty string.
		assertArrayEquals(new String[]{"1", "", "3"}, TextKit.split("1..3", '.'));
		assertArrayEquals(new String[]{"conf/a.xml", "conf/b.xml"}, TextKit.split("conf/a.xml:conf/b.xml", ':'));
		assertArrayEquals(new String[]{"ab", "cd"}, TextKit.split("ab<>cd", "<>"));
		// Empty input gives an empty array, not one empty string.
		assertEquals(0, TextKit.split("", "|").length);
	}
}
