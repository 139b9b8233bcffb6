package mustang.set;

/** 集合工具 */
public final class SetKit
{
	private SetKit() {}

	/** 排序，descending 为真时从大到小 */
	public static void sort(Object[] array, final Comparator c, final boolean descending)
	{
		// Descending swaps the arguments. Arrays.sort on objects is stable, so equal items keep
		// their order.
		java.util.Arrays.sort(array, (a, b) -> descending ? c.compare(b, a) : c.compare(a, b));
	}
}
