package mustang.text;

import mustang.set.ArrayList;

/**
 * 文本工具。
 */
public final class TextKit
{
	private TextKit() {}

	/** 按字符分割，末尾的空段不计，空文本得到空数组 */
	public static String[] split(String text, char c) {return split(text, String.valueOf(c));}

	/** 按字符串分割，末尾的空段不计，空文本得到空数组 */
	public static String[] split(String text, String sep)
	{
		ArrayList list = new ArrayList();
		int i = 0, j;
		while((j = text.indexOf(sep, i)) >= 0)
		{
			list.add(text.substring(i, j));
			i = j + sep.length();
		}
		list.add(text.substring(i));
		// Trailing empty pieces are dropped and leading ones kept: "a,b,," gives {a, b}, ",a"
		// gives {"", a}, and "" gives {}.
		int n = list.size();
		while(n > 0 && ((String)list.get(n - 1)).length() == 0) n--;
		String[] strs = new String[n];
		for(i = 0; i < n; i++) strs[i] = (String)list.get(i);
		return strs;
	}

	/** 替换第一处 */
	public static String replace(String text, String s, String r)
	{
		int i = text.indexOf(s);
		return i < 0 ? text : text.substring(0, i) + r + text.substring(i + s.length());
	}

	/** 替换所有处，不作正则 */
	public static String replaceAll(String text, String s, String r) {return text.replace(s, r);}

	/**
	 * Surrounding whitespace is trimmed first; text that is not a number throws
	 * NumberFormatException.
	 */
	public static int parseInt(String s) {return Integer.parseInt(s.trim());}
	public static long parseLong(String s) {return Long.parseLong(s.trim());}
	public static boolean parseBoolean(String s) {return Boolean.parseBoolean(s.trim());}

	/** 字节数组的一段写成 [b1,b2,...] */
	public static String toString(byte[] bytes, int pos, int len)
	{
		// Example: {1, -2} with pos 0 and len 2 gives "[1,-2]".
		StringBuilder sb = new StringBuilder(len * 4 + 2).append('[');
		for(int i = 0; i < len; i++)
		{
			if(i > 0) sb.append(',');
			sb.append(bytes[pos + i]);
		}
		return sb.append(']').toString();
	}
}
