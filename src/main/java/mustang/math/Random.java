package mustang.math;

/**
 * 伪随机数生成器的基类。
 */
public abstract class Random
{
	/** 随机种子 */
	protected int seed;

	/** 以当前时间为种子 */
	public Random() {this((int)(System.nanoTime() ^ System.currentTimeMillis()));}

	public Random(int seed) {this.seed = seed;}

	/**
	 * Replaces the state directly; the no-argument constructor seeds from the clock instead.
	 */
	public void setSeed(int seed) {this.seed = seed;}

	/** 下一个非负随机数 */
	public abstract int randomInt();
}
