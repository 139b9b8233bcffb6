/*
 * Runs a heartbeat over a SessionSet: timerStart registers a 20-second event with the second
 * timer, and each firing calls collate. collate stamps the time, builds one 8-byte ping packet,
 * and has the set call select on each session. select pings connections that were active within
 * timeout and collects stale ones, which collate closes after the scan. setSessionSet must be
 * called before the first firing.
 */
package shelby.ds;

import mustang.back.SessionSet;
import mustang.io.ByteKit;
import mustang.net.Connect;
import mustang.net.PortService;
import mustang.net.Session;
import mustang.set.ArrayList;
import mustang.set.Selector;
import mustang.timer.TimerCenter;
import mustang.timer.TimerEvent;
import mustang.timer.TimerListener;

/**
 * 连接心跳处理
 * 
 */
public class CSAdapter implements Selector, TimerListener {

	/**
	 * Default staleness limit, in the same unit as the timer's current time.
	 */
	public static final int TIMEOUT = 120000;

	int code;

	SessionSet ss;

	long time;

	int timeout = TIMEOUT;

	ArrayList list = new ArrayList();

	byte[] bb = new byte[8];

	TimerEvent collateTimerEvent = new TimerEvent(this, "collate", 20 * 1000);

	public CSAdapter() {
	}

	public SessionSet getSessionSet() {
		return ss;
	}

	public void setSessionSet(SessionSet ss) {
		this.ss = ss;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public TimerEvent getCollateTimerEvent() {
		return collateTimerEvent;
	}

	public void timerStart() {
		TimerCenter.getSecondTimer().add(collateTimerEvent);
	}

	public void onTimer(TimerEvent ev) {
		if (ev == collateTimerEvent) {
			collate(ev.getCurrentTime());
		}
	}

	void collate(long time) {
		this.time = time;
		// The low 32 bits of the time become the ping code, so rounds fired at different times get
		// different codes unless the times differ by a multiple of 2^32.
		code = (int) time;
		short type = PortService.PING_PORT;

		// Packet layout is bytes 0–1 ECHO_PORT, bytes 2–3 PING_PORT and bytes 4–7 the code; the
		// one array is sent to every live session.
		ByteKit.writeShort((short) PortService.ECHO_PORT, bb, 0);
		ByteKit.writeShort(type, bb, 2);
		ByteKit.writeInt(code, bb, 4);

		ss.select(this);

		// Stale connections are closed only after ss.select returns, so the scan itself never
		// closes a connection.
		int n = list.size();
		for (int i = 0; i < n; i++) {
			((Connect) list.get(i)).close();
		}
		list.clear();
	}

	public int select(Object obj) {
		Session s = (Session) obj;
		Connect c = s.getConnect();
		if ((c != null) && c.isActive()) {

			// For example, with timeout 120000 a connection last active at 1000 is pinged at time
			// 100000, but at 121000 it is collected, because 121000 is not greater than 121000.
			if (c.getActiveTime() + timeout > time) {
				s.setActiveTime(time);
				c.setPingCodeTime(code, time);
				c.send(bb);
			} else {
				list.add(c);
			}
		}
		return 0;
	}

}
