package mustang.event;

/**
 * 变化监听器列表，收到的变化转给列表中的每个监听器。
 */
public class ChangeListenerList implements ChangeListener
{
	static final ChangeListener[] NULL = {};

	/**
	 * Copy on write: writers replace the whole array under the lock and never change one in place,
	 * so the change methods read it once without locking.
	 */
	volatile ChangeListener[] listeners = NULL;

	public int size() {return listeners.length;}

	public synchronized boolean isListener(ChangeListener l)
	{
		for(int i = listeners.length - 1; i >= 0; i--)
			if(listeners[i] == l) return true;
		return false;
	}

	/** 加入监听器，已有的不重复加入 */
	public synchronized void addListener(ChangeListener l)
	{
		// Null and an already present listener are ignored, so each listener appears once.
		if(l == null || isListener(l)) return;
		ChangeListener[] a = listeners;
		ChangeListener[] t = new ChangeListener[a.length + 1];
		System.arraycopy(a, 0, t, 0, a.length);
		t[a.length] = l;
		listeners = t;
	}

	public synchronized void removeListener(ChangeListener l)
	{
		ChangeListener[] a = listeners;
		// Searches from the end and removes only the first match it finds.
		for(int i = a.length - 1; i >= 0; i--)
		{
			if(a[i] != l) continue;
			ChangeListener[] t = new ChangeListener[a.length - 1];
			System.arraycopy(a, 0, t, 0, i);
			System.arraycopy(a, i + 1, t, i, t.length - i);
			listeners = t;
			return;
		}
	}

	public void change(Object source, int type)
	{
		// Listeners added or removed while this loop runs do not affect the current pass.
		ChangeListener[] a = listeners;
		for(int i = 0; i < a.length; i++) a[i].change(source, type);
	}

	public void change(Object source, int type, Object parameter)
	{
		ChangeListener[] a = listeners;
		for(int i = 0; i < a.length; i++) a[i].change(source, type, parameter);
	}

	public void change(Object source, int type, Object parameter1, Object parameter2)
	{
		ChangeListener[] a = listeners;
		for(int i = 0; i < a.length; i++) a[i].change(source, type, parameter1, parameter2);
	}

	public void change(Object source, int type, Object parameter1, Object parameter2, Object parameter3)
	{
		ChangeListener[] a = listeners;
		for(int i = 0; i < a.length; i++) a[i].change(source, type, parameter1, parameter2, parameter3);
	}
}
