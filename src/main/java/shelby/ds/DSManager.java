/*
 * Coordinates user sessions with two remote services: a certifying service (dscAccess) that turns
 * a sid into a numeric id and receives keep-alives, and a data service (dsAccess) that logs users
 * in, loads, updates and saves each user's object. Sessions live in a SessionMap keyed by that id.
 * Each session holds the decoded object as its source and the sid as its reference, plus state
 * entries for the object's CRC, its last save time and its last keep-alive time. login, load, exit
 * and update run on caller threads, while a timer drives collate, which exits idle sessions, saves
 * due active ones and keeps them alive. The two id lists loginList and saveList serve as per-id
 * claims that these paths check or take before working on an id, and the steps fire change events
 * to the registered listeners.
 */
package shelby.ds;

import mustang.back.BackKit;
import mustang.back.SessionMap;
import mustang.codec.CodecKit;
import mustang.core.CoreKit;
import mustang.event.ChangeListenerList;
import mustang.field.IntField;
import mustang.io.ByteBuffer;
import mustang.io.BytesReader;
import mustang.io.BytesWriter;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.net.Connect;
import mustang.net.DataAccessException;
import mustang.net.Session;
import mustang.set.ArrayList;
import mustang.set.AttributeList;
import mustang.set.Selector;
import mustang.timer.TimerCenter;
import mustang.timer.TimerEvent;
import mustang.timer.TimerListener;

/**
 * 数据源同步管理器。
 *
 * 实现数据源对象的协调工作和相应连接的协调工作。
 * 当所通知的登录、退出、并发访问三个方法未完执行，不能再次执行三个方法中的任何一个。
 * 更新方法独立，而且可以并发。
 */
public class DSManager extends ChangeListenerList implements TimerListener {

private static final Logger log = LogFactory.getLogger(DSManager.class);

  /**
   * Keys of the per-session state entries: the CRC32 of the object's last stored form, and the
   * CoreKit.timeSecond values of the last save and the last keep-alive.
   */
  public static final int CRC_STATE = 100;
  public static final int SAVE_TIME_STATE = 200;
  public static final int ACTIVE_TIME_STATE = 201;

  public static final String SESSION_AMOUNT = "sessionAmount";

  /**
   * Event types passed to change with this manager as source; the trailing notes name the
   * arguments. A DataAccessException from a listener aborts the operation only at the pre-login,
   * collision, LOGIN_CHANGED and PRE_LOAD events and at PRE_EXIT and PRE_UPDATE inside exit and
   * update. At every other event, listener errors are logged and ignored.
   */
  public static final int PRE_LOGIN_CHANGED = 1; //login, pre
  public static final int PRE_LOGIN_RENEW_CHANGED = 2; //login, pre, renew
  public static final int LOGIN_CHANGED = 11; //login

  public static final int LOGIN_COLLISION_CHANGED = 12; //session, connect
  public static final int LOGIN_AGAIN_CHANGED = 13; //session
  public static final int LOGIN_RENEW_CHANGED = 14; //session

  public static final int PRE_LOAD_CHANGED = 21; //session
  public static final int LOAD_CHANGED = 22; //session
  public static final int LOAD_BUFFER_CHANGED = 23; //session

  public static final int PRE_EXIT_CHANGED = 41; //session
  public static final int EXIT_CHANGED = 42; //session, exception

  public static final int PRE_SAVE_CHANGED = 31; //session
  public static final int SAVE_CHANGED = 32; //session, exception

  public static final int PRE_UPDATE_CHANGED = 51; //session
  public static final int UPDATE_CHANGED = 52; //session, object, old object

  /**
   * Default intervals in milliseconds. A session counts as idle after TIMEOUT without its active
   * time being refreshed, gets a keep-alive every ACTIVE_TIMEOUT, and is saved once SAVE_TIMEOUT
   * has passed since its last save.
   */
  public static final int TIMEOUT = 1000 * 60;
  public static final int ACTIVE_TIMEOUT = 1000 * 60 * 3;
  public static final int SAVE_TIMEOUT = 1000 * 60 * 5;

  SessionMap sm;

  /**
   * dsAccess is the data service and dscAccess is the certifying service. dcReader and dcWriter
   * convert between the user object and its stored bytes, which also feed the CRC. userWriter is
   * used only by load, to fill the caller's buffer. All of these must be set before the first call
   * that uses them.
   */
  DSAccess dsAccess;
  DSCAccess dscAccess;
  BytesReader dcReader;
  BytesWriter dcWriter;
  BytesWriter userWriter;

  int timeout = TIMEOUT;
  int activeTimeout = ACTIVE_TIMEOUT;
  int saveTimeout = SAVE_TIMEOUT;
  /**
   * Upper bound on the map size, checked by login before it admits anyone.
   */
  int sessionAmount = 65535;

  /**
   * Added to the minute timer by timerStart and removed by close; onTimer reacts only to this
   * exact object.
   */
  TimerEvent collateTimerEvent = new TimerEvent(this, "collate", 1000 * 30);

  AttributeList attributes = new AttributeList();
  /**
   * Reused by every collate pass, which clears its lists first.
   */
  CollateSelector selector = new CollateSelector();

  /**
   * loginList holds ids being logged in; saveList holds ids claimed by exit, update or a collate
   * pass. Each list is guarded by locking the list itself.
   */
  ArrayList loginList = new ArrayList();
  ArrayList saveList = new ArrayList();
  /**
   * Scratch buffer shared by the exits and saves of collate.
   */
  private ByteBuffer saveBuffer = new ByteBuffer();

    public DSManager(SessionMap sm) {
	this.sm = sm;
    }

    public DSManager() {
	this(new SessionMap());
    }

    public SessionMap getSessionMap() {
	return this.sm;
    }

    public DSAccess getDSAccess() {
	return this.dsAccess;
    }

    public void setDSAccess(DSAccess access) {
	this.dsAccess = access;
    }

    public DSCAccess getDSCAccess() {
	return this.dscAccess;
    }

    public void setDSCAccess(DSCAccess access) {
	this.dscAccess = access;
    }

    public BytesReader getDCBytesReader() {
	return this.dcReader;
    }

    public void setDCBytesReader(BytesReader reader) {
	this.dcReader = reader;
    }

    public BytesWriter getDCBytesWriter() {
	return this.dcWriter;
    }

    public void setDCBytesWriter(BytesWriter writer) {
	this.dcWriter = writer;
    }

    public BytesWriter getUserBytesWriter() {
	return this.userWriter;
    }

    public void setUserBytesWriter(BytesWriter writer) {
	this.userWriter = writer;
    }

    public int getTimeout() {
	return this.timeout;
    }

    public void setTimeout(int t) {
	this.timeout = t;
    }

    public int getActiveTimeout() {
	return this.activeTimeout;
    }

    public void setActiveTimeout(int t) {
	this.activeTimeout = t;
    }

    public int getSaveTimeout() {
	return this.saveTimeout;
    }

    public void setSaveTimeout(int t) {
	this.saveTimeout = t;
    }

    public int getSessionAmount() {
	return this.sessionAmount;
    }

    public void setSessionAmount(int amount) {
	this.sessionAmount = amount;
    }

    public TimerEvent getCollateTimerEvent() {
	return this.collateTimerEvent;
    }

    public AttributeList getAttributes() {
	return this.attributes;
    }

  public static final String err1 = DSManager.class.getName() + " login, session amount is full";
  public static final String err2 = DSManager.class.getName() + " login, dsc can not be accessed";
  public static final String err3 = DSManager.class.getName() + " login, server can not be accessed";
  public static final String err4 = DSManager.class.getName() + " login, already in process of login";
  public static final String err5 = DSManager.class.getName() + " login, session is in process of save";
  public static final String err6 = DSManager.class.getName() + " login, session can not be renewed";

    // sid,login, setConnect
    public void login(String sid, boolean renew, Connect connect) {
	// Admits a connection for the user behind sid. It checks capacity and both services, then
	// resolves sid to an IntField whose value becomes the session id. It then either rebinds an
	// existing session to the new connection or creates a new session. renew asks to resume an
	// existing session and fails with code 560 when there is none. Every refusal is thrown as a
	// DataAccessException.
	if (log.isDebugEnabled()) {
	    log.debug("login, sid=" + sid + ", renew=" + renew + ", " + connect);
	}
	if (this.sm.size() >= this.sessionAmount) {
	    throw new DataAccessException(500, err1);
        }
	if (!this.dscAccess.canAccess()) {
	    throw new DataAccessException(500, err2);
	}
	if (!this.dsAccess.canAccess()) {
	    throw new DataAccessException(500, err3);
	}
	//验证sid,并返回id,name
	IntField sf = this.dscAccess.load(sid, connect.getURL().getHost());
	if (log.isDebugEnabled()) {
	    log.debug("login, sid=" + sid + ", id=" + sf.name + ", name=" + sf.value + ", " + connect);
        }
	// Session ids are this integer in decimal, which load, update and saveSession parse back with
	// Integer.parseInt.
	String id = sf.value + "";
	int i = renew ? PRE_LOGIN_RENEW_CHANGED : PRE_LOGIN_CHANGED;
	try {
	    change(this, i, sid, sf, connect);
	} catch (DataAccessException e) {
	    throw e;
	} catch (Throwable t) {
	    if (log.isWarnEnabled()) {
		log.warn("login, pre change error, id=" + id + ", sid=" + sid + ", renew=" + renew + ", " + connect, t);
	    }
	}
	// The loginList claim is taken before saveList is checked, while exit claims saveList before
	// checking loginList. Because both sides claim first, a concurrent login and exit of the same
	// id cannot both proceed.
	synchronized (this.loginList) {
	    if (this.loginList.contain(id)) {
		throw new DataAccessException(500, err4);
	    }
	    this.loginList.add(id);
	}
	try {
            synchronized (this.saveList) {
	        if (this.saveList.contain(id)) {
		    throw new DataAccessException(500, err5);
        	}
	    }
	    this.dsAccess.login(sf.value, sid, connect.getURL().getHost());
	    Session s = this.sm.get(id);
	    if (s != null) {
		try {
		    change(this, LOGIN_COLLISION_CHANGED, s, connect);
		} catch (DataAccessException e) {
		    throw e;
		} catch (Throwable t) {
	    	    if (log.isWarnEnabled()) {
			log.warn("login, collision change error, " + s + ", " + connect, t);
		    }
		}
		Connect old = s.getConnect(); //关闭旧连接
		if (old != null) {
		    // The old connection is detached before it is closed, so it no longer points at the
		    // session now owned by the new connection.
		    old.setSource(null);
		    old.close();
		}
		// The session keeps its object and state; only its sid, connection and keep-alive time are
		// replaced, so no load or save happens here.
		s.setReference(sid);
		connect.setSource(s);
		s.setConnect(connect);
                long time = System.currentTimeMillis();
		s.setActiveTime(time);
		s.setState(ACTIVE_TIME_STATE, CoreKit.timeSecond(time));
	    	if (renew) {
		    try {
			change(this, LOGIN_RENEW_CHANGED, s);
		    } catch (Throwable t) {
	    		if (log.isWarnEnabled()) {
			    log.warn("login, renew change error, sid=" + sid + ", " + s, t);
			}
		    }
		    if (log.isInfoEnabled()) {
			log.info("login ok, renew, sid=" + sid + ", " + s);
		    }
		} else {
		    try {
	    		change(this, LOGIN_AGAIN_CHANGED, s);
		    } catch (Throwable t) {
	    		if (log.isWarnEnabled()) {
			    log.warn("login, again change error, sid=" + sid + ", " + s, t);
			}
		    }
		    if (log.isInfoEnabled()) {
			log.info("login ok, again, sid=" + sid + ", " + s);
		    }
	    	}
	    } else {
		if (renew) {
		    throw new DataAccessException(560, err6);
		}
		// Example: sf.value 1001 gives a session with id "1001", reference sid and a keep-alive
		// state of now. It has no source until load fills it.
		Session newSession = new Session(id);
                newSession.setReference(sid);
		connect.setSource(newSession);
		newSession.setConnect(connect);
		long time = System.currentTimeMillis();
		newSession.setActiveTime(time);
		newSession.setState(ACTIVE_TIME_STATE, CoreKit.timeSecond(time));
		// The session is already in the map before LOGIN_CHANGED fires, so a DataAccessException
		// from that listener reaches the caller with the session still added.
		this.sm.add(newSession);
		try {
		    change(this, LOGIN_CHANGED, newSession);
		} catch (DataAccessException e) {
		    throw e;
		} catch (Throwable t) {
	    	    if (log.isWarnEnabled()) {
			log.warn("login, change error, sid=" + sid + ", " + newSession, t);
		    }
		}
		if (log.isInfoEnabled()) {
		    log.info("login ok, sid=" + sid + ", " + newSession);
		}
	    }
	} catch (DataAccessException e) {
	    if (log.isWarnEnabled()) {
		log.warn("login error, sid=" + sid + ", id=" + id + ", " + connect, e);
	    }
	    throw e;
        } finally {
	    // Runs on success and on failure alike, so the id can log in again later.
	    synchronized (this.loginList) {
	        this.loginList.remove(id);
	    }
	}
    }

  public static final String err11 = DSManager.class.getName() + " load, server can not be accessed";
  public static final String err12 = DSManager.class.getName() + " load, session is in process of save";

    /**
     * Returns the user's object, encoded by userWriter into data. A session that already has a
     * source is encoded as is. Otherwise the stored bytes are fetched from dsAccess, decoded,
     * attached and recorded as the CRC baseline first. This method only checks saveList; it does
     * not claim it.
     */
    public ByteBuffer load(Session session, ByteBuffer data) {
	// An id that is not a decimal integer fails here with NumberFormatException.
	int id = Integer.parseInt(session.getId());
	if (log.isDebugEnabled()) {
	    log.debug("load, id=" + id);
	}
	if (!this.dsAccess.canAccess()) {
	    throw new DataAccessException(500, err11);
	}
	synchronized (this.saveList) {
	    if (this.saveList.contain(session.getId())) {
		throw new DataAccessException(500, err12);
            }
	}
	try {
	    change(this, PRE_LOAD_CHANGED, session);
	} catch (DataAccessException e) {
	    throw e;
	} catch (Throwable t) {
	    if (log.isWarnEnabled()) {
		log.warn("load, pre change error, " + session, t);
	    }
	}
	Object obj = session.getSource();
	if (obj != null) {
	    this.userWriter.bytesWrite(obj, data);
		try {
		    change(this, LOAD_BUFFER_CHANGED, session);
         	} catch (Throwable t) {
     		    if (log.isWarnEnabled()) {
			log.warn("load, buffer change error, " + session + ", " + obj, t);
		    }
		}
		if (log.isDebugEnabled()) {
		    log.debug("load ok, buffer, " + session + ", " + obj);
		}
	} else {
	    Object bb = this.dsAccess.load(id);
	    obj = createObj(bb);
	    session.setSource(obj);
	    // setSession clears bb and refills it with dcWriter, setting the CRC and save time that
	    // later saves compare against.
	    setSession(session, obj, bb);
	    try {
		change(this, LOAD_CHANGED, session);
	    } catch (Throwable t) {
		if (log.isWarnEnabled()) {
		    log.warn("load, change error, " + session + ", " + obj, t);
		}
	    }
    	    this.userWriter.bytesWrite(obj, data);
	    if (log.isDebugEnabled()) {
		log.debug("load ok, " + session + ", " + obj);
	    }
	}
	return data;
    }

    /**
     * Decodes with dcReader; the argument must be a ByteBuffer or the cast fails.
     */
    public Object createObj(Object bb) {
	return this.dcReader.bytesRead((ByteBuffer) bb);
    }

  public static final String err21 = DSManager.class.getName() + " exit, server can not be accessed";
  public static final String err22 = DSManager.class.getName() + " exit, session is in process of save";
  public static final String err23 = DSManager.class.getName() + " exit, session is in process of login";

    /**
     * Removes the session from the map and saves it with exit set, rethrowing the save error after
     * EXIT_CHANGED has seen it. Holds the saveList claim for the id throughout and refuses while a
     * login of the id is running.
     */
    public void exit(Session session, ByteBuffer data) {
	String id = session.getId();
	if (log.isDebugEnabled()) {
	    log.debug("exit, id=" + id);
	}
	if (!this.dsAccess.canAccess()) {
	    throw new DataAccessException(500, err21);
	}
	synchronized (this.saveList) {
	    if (this.saveList.contain(id)) {
		throw new DataAccessException(500, err22);
	    }
	    this.saveList.add(id);
	}
	try {
	    synchronized (this.loginList) {
	        if (this.loginList.contain(id)) {
		    throw new DataAccessException(500, err23);
	        }
	    }
    	    // A session already gone from the map, for example after close, ends the call silently
    	    // without a save.
    	    if (!this.sm.remove(session)) {
		return;
	    }
	    // The session is already out of the map here, so a DataAccessException from a PRE_EXIT
	    // listener ends the call without saving the session.
	    try {
		change(this, PRE_EXIT_CHANGED, session);
	    } catch (DataAccessException e) {
		throw e;
	    } catch (Throwable t) {
		if (log.isWarnEnabled()) {
		    log.warn("exit, pre change error, " + session, t);
		}
	    }
	    DataAccessException e = saveSession(session, true, data);
	    try {
		change(this, EXIT_CHANGED, session, e);
	    } catch (Throwable t) {
	    	if (log.isWarnEnabled()) {
		    log.warn("exit, change error, " + session + ", " + e, t);
		}
	    }
	    if (e != null) {
	    	throw e;
	    }
	} finally {
            synchronized (this.saveList) {
            	this.saveList.remove(id);
	    }
	}
    }

  public static final String err31 = DSManager.class.getName() + " update, server can not be accessed";
  public static final String err32 = DSManager.class.getName() + " update, session is in process of save";

    /**
     * Sends args to dsAccess together with the current object in stored form. When the returned
     * buffer is non-empty, it is decoded as the new object; an empty reply leaves the source
     * untouched and reports obj as null. Claims saveList for the id but does not check loginList.
     */
    public void update(Session session, ByteBuffer args) {
	int id = Integer.parseInt(session.getId());
	if (log.isDebugEnabled()) {
	    log.debug("update, id=" + id + ", args=" + args);
	}
	if (!this.dsAccess.canAccess()) {
	    throw new DataAccessException(500, err31);
	}
	// The claim uses the String id, as login, load and exit do, so they exclude each other.
	synchronized (this.saveList) {
	    if (this.saveList.contain(session.getId())) {
		throw new DataAccessException(500, err32);
            }
	    this.saveList.add(session.getId());
	}
	try {
	    Object obj = null;
	    Object old = session.getSource();
            // A session without a source sends an empty buffer.
            ByteBuffer data = new ByteBuffer();
            if (old != null) {
		this.dcWriter.bytesWrite(old, data);
            }
	    try {
		change(this, PRE_UPDATE_CHANGED, session);
	    } catch (DataAccessException e) {
		throw e;
	    } catch (Throwable t) {
		if (log.isWarnEnabled()) {
		    log.warn("update, pre change error, " + session, t);
		}
	    }
	    data = this.dsAccess.update(id, args, data);
	    if (data.length() > 0) {
		obj = this.dcReader.bytesRead(data);
		session.setSource(obj);
		// setSession clears and refills data, making the new object the CRC baseline.
		setSession(session, obj, data);
	    }
	    try {
		change(this, UPDATE_CHANGED, session, obj, old);
	    } catch (Throwable t) {
	    	if (log.isWarnEnabled()) {
	            log.warn("update, change error, id=" + id + ", obj=" + obj + ", old=" + old, t);
		}
	    }
	    if (log.isInfoEnabled()) {
		log.info("update ok, id=" + id + ", obj=" + obj + ", old=" + old);
	    }
	} catch (DataAccessException e) {
	    // Only DataAccessException is logged here; other throwables propagate unlogged, though the
	    // claim is still released.
	    if (log.isWarnEnabled()) {
		log.warn("update error, id=" + id, e);
	    }
	    throw e;
	} finally {
	    synchronized (this.saveList) {
	    	this.saveList.remove(session.getId());
	    }
	}
    }

    /**
     * Marks s as freshly saved: its active time and save-time state become now, and its CRC state
     * becomes the CRC32 of obj in dcWriter form. bb is cleared and used as the encoding buffer. If
     * encoding fails, the error is logged, the previous CRC state is kept, and the times stay
     * updated.
     */
    public void setSession(Session s, Object obj, Object bb) {
        ByteBuffer data = (ByteBuffer) bb;
	long time = System.currentTimeMillis();
        s.setActiveTime(time);
	s.setState(SAVE_TIME_STATE, CoreKit.timeSecond(time));
       	data.clear();
       	try {
	    this.dcWriter.bytesWrite(obj, data);
	    int crc = CodecKit.getCrc32(data.getArray(), 0, data.top());
	    s.setState(CRC_STATE, crc);
	} catch (Throwable t) {
	    if (log.isWarnEnabled()) {
		log.warn("setSession error, id=" + s.getId() + ", obj=" + obj, t);
	    }
       	}
    }

    /**
     * Must be called for collate to run, since nothing else in this class schedules the event;
     * onTimer ignores every other event.
     */
    public void timerStart() {
	TimerCenter.getMinuteTimer().add(this.collateTimerEvent);
    }

    public void onTimer(TimerEvent ev) {
	if (ev == this.collateTimerEvent) {
	    collate(ev.getCurrentTime());
	}
    }

    /**
     * One housekeeping pass at time, in milliseconds. It selects idle and active sessions. With
     * the data service reachable, it exits the idle ones, saves due active ones and keeps due ones
     * alive. With it unreachable, only keep-alives are sent, and idle sessions are neither claimed
     * nor exited.
     */
    void collate(long time) {
	boolean access = this.dsAccess.canAccess();
	boolean certifyAccess = this.dscAccess.canAccess();
	if (log.isDebugEnabled()) {
	    Runtime r = Runtime.getRuntime();
	    long memory = r.totalMemory();
	    long used = memory - r.freeMemory();
	    log.debug("collate, access=" + access + ", certifyAccess=" + certifyAccess +
		", size=" + sm.size() + ", memory=" + used + "/" + memory +
		", maxMemory=" + r.maxMemory());
	}
	// remove also gates the selector's saveList claims and their release in the finally block, so
	// claims and releases match within a pass.
	this.selector.remove = access;
	this.selector.idleList.clear();
	this.selector.activeList.clear();
	// Example: with timeout 60000 and time T, sessions whose active time is at or below T - 60000
	// go to idleList, the exit candidates.
	this.selector.time = time - this.timeout;
	try {
	    // The selection runs under the saveList lock, so the selector's additions to saveList
	    // cannot interleave with exit or update claims. The finally block then releases the
	    // pass's own claims, leaving those that other threads hold.
	    synchronized (this.saveList) {
		this.sm.select(this.selector);
	    }
	    if (access) {
		exits(this.selector.idleList, this.saveBuffer);
		saves(this.selector.activeList, time, this.saveBuffer);
		if (certifyAccess) {
		    activeSessions(this.selector.activeList, time);
		}
	        // Refreshed only on reachable passes, as the map size in decimal.
	        this.attributes.set(SESSION_AMOUNT, String.valueOf(this.sm.size()));
	    } else {
		if (certifyAccess) {
		    activeSessions(this.selector.activeList, time);
		}
	    }
	    if (log.isInfoEnabled()) {
		Runtime r = Runtime.getRuntime();
		long memory = r.totalMemory();
		long used = memory - r.freeMemory();
		log.info("collate ok, access=" + access + ", certifyAccess=" + certifyAccess +
		    ", size=" + sm.size() + ", memory=" + used + "/" + memory +
		    ", maxMemory=" + r.maxMemory());
	    }
	} finally {
            synchronized (this.saveList) {
	        // Walks from the end; the condition stops the loop at once when nothing was claimed.
	        for (int i = this.selector.idleList.size() - 1; this.selector.remove && i >= 0; i--) {
		    this.saveList.remove(((Session) this.selector.idleList.get(i)).getId());
	        }
	    }
	}
    }

    /**
     * Saves each listed session with exit set, firing PRE_EXIT_CHANGED before and EXIT_CHANGED
     * after. Listener errors and save errors never stop the loop, and a save error reaches
     * listeners only through EXIT_CHANGED. The session map is not touched here.
     */
    public void exits(ArrayList list, ByteBuffer data) {
	int n = list.size();
	for (int i = 0; i < n; i++) {
	    Session s = (Session) list.get(i);
	    try {
		change(this, PRE_EXIT_CHANGED, s);
	    } catch (Throwable t) {
	    	if (log.isWarnEnabled()) {
		    log.warn("exits, pre change error, " + s, t);
		}
            }
	    DataAccessException e = saveSession(s, true, data);
	    try {
		change(this, EXIT_CHANGED, s, e);
	    } catch (Throwable t) {
	    	if (log.isWarnEnabled()) {
		    log.warn("exits, change error, " + s + ", " + e, t);
		}
            }
	}
    }

    /**
     * Saves each listed session whose save-time state is at or below timeSecond(time -
     * saveTimeout). Example: with saveTimeout 300000, a session holding timeSecond(T0) is due once
     * timeSecond(time - 300000) >= timeSecond(T0). Only a successful save moves the state to
     * timeSecond(time), so a failed save is retried on the next pass.
     */
    public void saves(ArrayList list, long time, ByteBuffer data) {
	int sec = CoreKit.timeSecond(time);
	int ct = CoreKit.timeSecond(time - this.saveTimeout);
	int n = list.size();
	for (int i = 0; i < n; i++) {
	    Session s = (Session) list.get(i);
	    int ctime = s.getState(SAVE_TIME_STATE);
	    if (ct >= ctime) {
		try {
	    	    change(this, PRE_SAVE_CHANGED, s);
		} catch (Throwable t) {
	    	    if (log.isWarnEnabled()) {
		        log.warn("saves, pre change error, " + s, t);
		    }
                }
		DataAccessException e = saveSession(s, false, data);
		if (e == null) {
		    s.setState(SAVE_TIME_STATE, sec);
		}
		try {
		    change(this, SAVE_CHANGED, s, e);
		} catch (Throwable t) {
		    if (log.isWarnEnabled()) {
		        log.warn("saves, change error, " + s + ", " + e, t);
		    }
                }
	    }
	}
    }

    /**
     * Sends a keep-alive for each listed session whose keep-alive state is at or below
     * timeSecond(time - activeTimeout). It then sets the state to timeSecond(time) whether or not
     * the call worked, since activeSession logs and swallows every error.
     */
    public void activeSessions(ArrayList list, long time) {
	int t = CoreKit.timeSecond(time);
	int ct = CoreKit.timeSecond(time - this.activeTimeout);
	int n = list.size();
	for (int i = 0; i < n; i++) {
	    Session s = (Session) list.get(i);
	    int ctime = s.getState(ACTIVE_TIME_STATE);
	    if (ct >= ctime) {
		activeSession(s);
		s.setState(ACTIVE_TIME_STATE, t);
	    }
	}
    }

    public void activeSession(Session session) {
	// The reference is the sid set at login.
	String sid = (String) session.getReference();
	try {
	    this.dscAccess.active(sid);
	} catch (Throwable t) {
	    if (log.isWarnEnabled()) {
		log.warn("activeSession error, sid=" + sid, t);
	    }
	}
    }

    /**
     * Writes the session's object to dsAccess and returns any failure instead of throwing; null
     * means success or no object. The object is encoded with dcWriter into data (cleared first),
     * and its CRC32 is compared with the CRC state. save becomes 1 when they differ and 0 when
     * equal, and stays -1 if encoding fails. An unchanged object is still reported, with null
     * data, so the exit flag reaches the service.
     */
    public DataAccessException saveSession(Session s, boolean exit, ByteBuffer data) {
	DataAccessException e = null;
	int id = Integer.parseInt(s.getId());
	Object obj = s.getSource();
	if (obj == null) {
    	    if (log.isInfoEnabled()) {
    	        log.info("saveSession, exit=" + exit + ", id=" + id);
            }
	} else {
            data.clear();
            int save = -1;
            try {
            	this.dcWriter.bytesWrite(obj, data);
            	int crc = CodecKit.getCrc32(data.getArray(), 0, data.length());
            	if (crc != s.getState(CRC_STATE)) {
                    save = 1;
            	} else {
                    save = 0;
            	}
    	        this.dsAccess.save(id, exit, save <= 0 ? null : data);
		// Updated only after dsAccess.save returns, so after a failed save the old CRC stays and
		// the object counts as changed next time.
		s.setState(CRC_STATE, crc);
    	    	if (log.isInfoEnabled()) {
    		    log.info("saveSession, exit=" + exit + ", save=" + save +
    		        ", id=" + id + ", obj=" + obj);
    		}
    	    } catch (DataAccessException ex) {
            	e = ex;
    	    	if (log.isWarnEnabled()) {
    		    log.warn("saveSession error, exit=" + exit + ", save=" + save +
    		        ", id=" + id + ", obj=" + obj, e);
    		}
    	    } catch (Throwable t) {
    	    	if (log.isWarnEnabled()) {
    		    log.warn("saveSession error, exit=" + exit + ", save=" + save +
    		        ", id=" + id + ", obj=" + obj, t);
    		}
                // Other failures are wrapped with code 400, so every caller handles a single
                // exception type.
                e = new DataAccessException(400, t.toString());
    	    }
	}
	return e;
    }

    /**
     * Shuts the manager down. It stops collate, empties the map, and detaches and closes every
     * connection. Then, only if the data service is reachable, it exits all sessions through exits
     * with a fresh buffer. Returns how many sessions the map held. It ignores loginList and
     * saveList and, unlike collate, includes temporary sessions.
     */
    public int close() {
	boolean b = this.dsAccess.canAccess();
	if (log.isInfoEnabled()) {
	    log.info("close, access=" + b + ", size=" + this.sm.size());
	}
	TimerCenter.getMinuteTimer().remove(this.collateTimerEvent);
	Session[] array = this.sm.getSessions();
	this.sm.clear();
	for (int i = 0; i < array.length; i++) {
            Connect c = array[i].getConnect();
	    if (c != null) {
		c.setSource(null);
		c.close();
	    }
	}
	if (b) {
	    exits(new ArrayList(array), new ByteBuffer());
	}
	this.attributes.set(SESSION_AMOUNT, String.valueOf(this.sm.size()));
	if (log.isInfoEnabled()) {
	    log.info("close ok, size=" + sm.size());
	}
	return array.length;
    }

  /**
   * Used by collate over the session map under the saveList lock, which it relies on when adding
   * to saveList. time is the idle cut-off, and remove says whether idle sessions are claimed.
   */
  class CollateSelector implements Selector {

      boolean remove;
      long time;
      ArrayList idleList = new ArrayList();
      ArrayList activeList = new ArrayList();

      /**
       * Sorts one session. Sessions for which BackKit.isTemp is true, and ids currently in login,
       * are skipped. An active time after the cut-off makes a session active; otherwise it is
       * idle. Returns 1 only for an idle session claimed in saveList, and 0 otherwise.
       */
      public int select(Object obj) {
        int i = 0;
        Session s = (Session) obj;
	if (!BackKit.isTemp(s)) {
	    synchronized (loginList) {
		if (loginList.contain(s.getId())) {
		    return i;
		}
	    }
	    if (this.time < s.getActiveTime()) {
		this.activeList.add(s);
	    } else {
		this.idleList.add(s);
		if (this.remove) {
	    	    saveList.add(s.getId());
	    	    i++;
		}
	    }
	}
	return i;
      }
    }
}
