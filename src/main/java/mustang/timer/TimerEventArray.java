package mustang.timer;

/** 定时器事件数组，改动时复制，遍历的是快照 */
public class TimerEventArray
{
	static final TimerEvent[] NULL = {};

	/**
	 * volatile so readers get the latest array without locking; writers lock and replace the
	 * array, never changing it in place.
	 */
	private volatile TimerEvent[] array = NULL;

	public TimerEvent[] getArray() {return array;}

	public boolean contain(TimerEvent ev)
	{
		TimerEvent[] a = array;
		// Events are compared by identity, not equals.
		for(int i = a.length - 1; i >= 0; i--)
			if(a[i] == ev) return true;
		return false;
	}

	/** 加入，已有的不重复加入 */
	public synchronized void add(TimerEvent ev)
	{
		if(contain(ev)) return;
		TimerEvent[] a = array;
		TimerEvent[] t = new TimerEvent[a.length + 1];
		System.arraycopy(a, 0, t, 0, a.length);
		t[a.length] = ev;
		array = t;
	}

	public synchronized void remove(TimerEvent ev)
	{
		TimerEvent[] a = array;
		// Since add keeps each event only once, at most one match is removed.
		for(int i = a.length - 1; i >= 0; i--)
		{
			if(a[i] != ev) continue;
			TimerEvent[] t = new TimerEvent[a.length - 1];
			System.arraycopy(a, 0, t, 0, i);
			System.arraycopy(a, i + 1, t, i, t.length - i);
			array = t;
			return;
		}
	}

	public synchronized void clear() {array = NULL;}
}
