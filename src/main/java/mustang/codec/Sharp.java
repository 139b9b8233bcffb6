package mustang.codec;

/**
 * 转义字符表：表中成对给出特殊字符和代表它的字母。
 */
public class Sharp
{
	/** 模式：表外的字符原样保留 */
	public static final int IGNORE_CHARS = 1;

	final int mode;
	final char[] table;

	/** @param table 依次为 {特殊字符1, 字母1, 特殊字符2, 字母2, ...} */
	public Sharp(int mode, char[] table)
	{
		// Entries come in pairs, so an odd length would leave a special character without its
		// letter.
		if(table.length % 2 != 0)
			throw new IllegalArgumentException(getClass().getName()+" <init>, odd table length:"+table.length);
		this.mode = mode;
		this.table = table;
	}
}
