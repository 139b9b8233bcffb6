package mustang.math;

/** 数学工具 */
public final class MathKit
{
	/**
	 * randomInt uses a per-thread generator, so threads never share one seed.
	 */
	private MathKit() {}

	/** 当前线程的随机数生成器给出的非负随机数 */
	public static int randomInt() {return RandomThreadLocal.getRandom().randomInt();}
}
