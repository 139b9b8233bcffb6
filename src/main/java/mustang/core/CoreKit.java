package mustang.core;

/** 核心工具 */
public final class CoreKit
{
	/**
	 * Static helpers only. timeSecond truncates, so 1999 ms gives 1 second.
	 */
	private CoreKit() {}

	/** 毫秒时间换成秒 */
	public static int timeSecond(long millis) {return (int)(millis / 1000);}
}
