package mustang.net;

/**
 * 连接数组, copy on write: arrays already returned stay unchanged.
 */
public class ConnectArray {
	static final Connect[] ZERO = {};
	/**
	 * Never modified in place. add and remove build a new array, so an array from getArray can be
	 * iterated while others change the list.
	 */
	Connect[] array = ZERO;
	public int size() {
		return array.length;
	}
	public Connect[] getArray() {
		return array;
	}
	public synchronized void add(Connect c) {
		Connect[] a = new Connect[array.length + 1];
		System.arraycopy(array, 0, a, 0, array.length);
		a[array.length] = c;
		array = a;
	}
	public synchronized boolean remove(Connect c) {
		Connect[] b = array;
		// Removes only the last matching entry and reports whether one was found.
		for (int i = b.length - 1; i >= 0; i--) {
			if (b[i] == c) {
				Connect[] a = new Connect[b.length - 1];
				System.arraycopy(b, 0, a, 0, i);
				System.arraycopy(b, i + 1, a, i, a.length - i);
				array = a;
				return true;
			}
		}
		return false;
	}
	public synchronized void clear() {
		array = ZERO;
	}
}
