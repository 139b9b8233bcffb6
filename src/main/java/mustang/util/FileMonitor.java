package mustang.util;

import java.io.File;
import java.util.ArrayList;

import mustang.event.ChangeListener;
import mustang.timer.TimerCenter;
import mustang.timer.TimerEvent;
import mustang.timer.TimerListener;

/**
 * 文件监视器: polls the added files once a second (after timerStart) and tells each file's
 * listener change(monitor, type, path): 1 modified, 2 deleted, 3 created.
 */
public class FileMonitor implements TimerListener {
	public static final int MODIFIED = 1, DELETED = 2, CREATED = 3;
	static final FileMonitor instance = new FileMonitor();
	public static FileMonitor getInstance() {
		return instance;
	}
	public static void add(String path, ChangeListener listener) {
		instance.addFile(path, listener);
	}
	/** entries {path, listener, long[]{lastModified}}, 0 when absent */
	ArrayList<Object[]> list = new ArrayList<Object[]>();
	/**
	 * Fires every 1000 ms without limit once timerStart adds it to the second timer.
	 */
	TimerEvent event = new TimerEvent(this, "monitor", 1000);
	public synchronized void addFile(String path, ChangeListener listener) {
		// The time is taken now, so a file already present is reported only when it changes later.
		list.add(new Object[] { path, listener, new long[] { new File(path).lastModified() } });
	}
	public void timerStart() {
		TimerCenter.getSecondTimer().add(event);
	}
	public void onTimer(TimerEvent ev) {
		Object[] a;
		synchronized (this) {
			// Copied under the lock so that addFile can run while listeners are being called.
			a = list.toArray();
		}
		for (int i = 0; i < a.length; i++) {
			Object[] e = (Object[]) a[i];
			long[] last = (long[]) e[2];
			// lastModified is 0 for a missing file, so 0 stands for absent.
			long t = new File((String) e[0]).lastModified();
			if (t == last[0]) {
				continue;
			}
			// A change from 0 to a time is CREATED, from a time to 0 is DELETED, and anything else
			// is MODIFIED.
			int type = t == 0 ? DELETED : last[0] == 0 ? CREATED : MODIFIED;
			// Stored before the listener call, so a listener that throws is not told the same
			// change again.
			last[0] = t;
			((ChangeListener) e[1]).change(this, type, e[0]);
		}
	}
}
