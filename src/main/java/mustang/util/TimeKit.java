package mustang.util;

import mustang.core.CoreKit;

/** 时间工具 */
public final class TimeKit
{
	private TimeKit() {}

	/** 当前时间，毫秒 */
	public static long getMillisTime() {return System.currentTimeMillis();}

	/** 当前时间，秒 */
	public static int getSecondTime() {return CoreKit.timeSecond(System.currentTimeMillis());}
}
