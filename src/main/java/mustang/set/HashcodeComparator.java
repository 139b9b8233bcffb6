/*
 * Orders objects by their hashCode values, through one shared stateless instance.
 */
package mustang.set;

public final class HashcodeComparator implements Comparator
{
	private final static HashcodeComparator instance = new HashcodeComparator();
	
	public final static HashcodeComparator getInstance(){return instance;}

	@Override
	public final int compare(Object o1, Object o2)
	{
		final int c1 = o1.hashCode();
		final int c2 = o2.hashCode();
		// Compares rather than subtracting, so hash codes of opposite sign cannot overflow the
		// result.
		return c1 > c2? 1: c1 < c2? -1: 0;
	}
}
