/*
 * Manages certified sessions. certify checks credentials through CCAccess, then creates or
 * refreshes a Session in SidSessionMap, with a sid from SidEncoder and the validated buffer as its
 * reference. load, active and exit look sessions up by sid. Each step notifies the listeners
 * through change with one of the event constants. certifyList holds the ids being certified: it
 * blocks a second, concurrent certify of the same id and keeps those sessions out of collate.
 * setCCAccess must come before certify; timerStart schedules collate and close cancels it.
 */
package shelby.cc;

import mustang.event.ChangeListenerList;
import mustang.io.ByteBuffer;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.net.DataAccessException;
import mustang.net.Session;
import mustang.set.ArrayList;
import mustang.set.AttributeList;
import mustang.set.Selector;
import mustang.text.TextKit;
import mustang.timer.TimerCenter;
import mustang.timer.TimerEvent;
import mustang.timer.TimerListener;

public class CCManager extends ChangeListenerList implements TimerListener {
  /**
   * Passed as the event type to change so listeners can tell the events apart.
   */
  public static final int PRE_CERTIFY_CHANGED = 1;
  public static final int CERTIFY_CHANGED = 2;
  public static final int CERTIFY_BUFFER_CHANGED = 3;
  public static final int CERTIFY_VISITOR_CHANGED = 5;
  public static final int LOAD_CHANGED = 11;
  public static final int ACTIVE_CHANGED = 21;
  public static final int EXIT_CHANGED = 31;

  private static final Logger log = LogFactory.getLogger(CCManager.class);

  /**
   * The codes paired with these are 551 for err1, 400 for err2, and 560 for err3 and err11.
   */
  public static final String
      err1 = CCManager.class.getName() + " certify, invalid certify message",
      err2 = CCManager.class.getName() + " certify, already in process of certify",
      err3 = CCManager.class.getName() + " certify, invalid name or password",
      err5 = CCManager.class.getName() + " certifyVisitor, forbid to create visitor",
      err11 = CCManager.class.getName() + " load, invalid sid";

  public static final String SESSION_AMOUNT = "sessionAmount";

  public static final char SEPARATOR = ':';
  /**
   * 1800000 ms is 30 minutes of inactivity.
   */
  public static final int TIMEOUT = 1800000;

  SidSessionMap ssm;
  SidEncoder sidEncoder = new SidEncoder();
  CCAccess access;
  int timeout = TIMEOUT;
  /**
   * Added to the minute timer by timerStart and removed by close.
   */
  TimerEvent collateTimerEvent = new TimerEvent(this, "collate", 60000);
  AttributeList attributes = new AttributeList();
  CollateSelector selector = new CollateSelector();
  /**
   * Shared with CollateSelector; every access synchronizes on this list.
   */
  ArrayList certifyList = new ArrayList();

  public CCManager(SidSessionMap ssm) {
    this.ssm = ssm;
  }

  public CCManager() {
    this(new SidSessionMap());
  }

  public SidSessionMap getSidSessionMap() {
    return ssm;
  }

  public SidEncoder getSidEncoder() {
    return sidEncoder;
  }

  public void setSidEncoder(SidEncoder se) {
    sidEncoder = se;
  }

  public CCAccess getCCAccess() {
    return access;
  }

  public void setCCAccess(CCAccess a) {
    access = a;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int t) {
    timeout = t;
  }

  public TimerEvent getCollateTimerEvent() {
    return collateTimerEvent;
  }

  public AttributeList getAttributes() {
    return attributes;
  }

  public Session certify(String message, String address, Session s) {
    // Splits at the first colon: "alice:p:q" gives id "alice" and password "p:q". No colon means
    // 551.
    int i = message.indexOf(SEPARATOR);
    if(i < 0) {
      throw new DataAccessException(551, err1);
    }
    return certify(message.substring(0, i), message.substring(i + 1), address, s);
  }

  public Session certify(String id, String pw, String address, Session s) {
    if(log.isDebugEnabled()) {
      log.debug("certify, id=" + id +", address=" + address + ", " + s);
    }
    Session session;
    try {
      // A listener can veto by throwing DataAccessException; any other error is only logged.
      change(this, PRE_CERTIFY_CHANGED, id, address, s);
    }
    catch(DataAccessException ex) {
      throw ex;
    }
    catch(Throwable ex) {
      if(log.isWarnEnabled()) {
        log.warn("load, pre change error, id=" + id + ", address=" + address + ", " + s, ex);
      }
    }
    synchronized(certifyList) {
      // A second concurrent certify of the same id fails at once with 400 instead of waiting.
      if(certifyList.contain(id)) {
        throw new DataAccessException(400, err2);
      }
      certifyList.add(id);
    }
    try {
      // access must be set; a null result is reported as 560.
      ByteBuffer buffer = access.valid(id, pw, address);
      if(buffer == null) {
        throw new DataAccessException(560, err3);
      }
      session = ssm.get(id);
      if(session == null) {
        // The sid comes from the id and the validated buffer.
        String sid = sidEncoder.createSid(id, buffer);
        session = new Session(id);
        session.setSource(sid);
        session.setReference(buffer);
        session.setActiveTime(System.currentTimeMillis());
        ssm.add(session);
        try {
          // A listener failure does not undo the session already added to ssm.
          change(this, CERTIFY_CHANGED, session, address, s);
        }
        catch(Throwable ex) {
          if(log.isWarnEnabled()) {
            log.warn("certify, change error, id=" + id + ", sid=" + sid +
                ", data=" + buffer + ", " + s, ex);
          }
        }
        if(log.isInfoEnabled()) {
          log.info("certify ok, id=" + id + ", sid=" + sid + ", data=" + TextKit.toString(buffer.getArray(), buffer.offset(), buffer.length()) + ", " + s);
        }
      }
      else {
        // A repeat certify keeps the existing sid and only swaps the buffer and active time.
        session.setReference(buffer);
        session.setActiveTime(System.currentTimeMillis());
        try {
          change(this, CERTIFY_BUFFER_CHANGED, session, address, s);
        }
        catch(Throwable ex) {
          if(log.isWarnEnabled()) {
            log.warn("certify, buffer change error, id=" + id + ", sid=" + session.getSource() + ", data=" + buffer + ", " + s, ex);
          }
        }
        if(log.isInfoEnabled()) {
          log.info("certify ok, buffer, id=" + id + ", sid=" + session.getSource() + ", data=" + TextKit.toString(buffer.getArray(), buffer.offset(), buffer.length()) + ", " + s);
        }
      }
    }
    finally {
      synchronized(certifyList) {
        // Runs in finally so a failed certify still frees the id; otherwise it would stay locked
        // out and collate would never select it.
        certifyList.remove(id);
      }
    }
    return session;
  }

  public Session load(String sid, String address, Session s) {
    if(log.isDebugEnabled()) {
      log.debug("load, sid=" + sid + ", address=" + address + ", " + s);
    }
    Session session = ssm.getBySid(sid);
    if(session == null) {
      // An unknown sid fails with 560, unlike active and exit, which ignore it.
      throw new DataAccessException(560, err11);
    }
    // A fresh active time keeps collate from selecting this session.
    session.setActiveTime(System.currentTimeMillis());
    try {
      change(this, LOAD_CHANGED, session, address, s);
    }
    catch(Throwable ex) {
      if(log.isWarnEnabled()) {
        log.warn("load, change error, sid=" + sid + ", id=" + session.getId()+ ", " + s, ex);
      }
    }
    if(log.isInfoEnabled()) {
      log.info("load ok, sid=" + sid + ", id=" + session.getId()+ ", " + s);
    }
    return session;
  }

  public void active(String sid, Session s) {
    Session session = ssm.getBySid(sid);
    if(session != null) {
      session.setActiveTime(System.currentTimeMillis());
      try {
        change(this, ACTIVE_CHANGED, sid, session, s);
      }
      catch(Throwable ex) {
        if(log.isWarnEnabled()) {
          log.warn("active, change error, sid=" + sid+ ", id=" + session.getId()+
              ", " + s, ex);
        }
      }
    }
  }

  public void resetSessionId(String sid, String id) {
    Session session = ssm.getBySid(sid);
    // Goes on only if the sid resolves and the old id is removed. The new session gets the new id
    // and a sid built with a null buffer, but keeps the old buffer as its reference.
    if(session != null && ssm.remove(session.getId()) != null) {
      ByteBuffer buffer = (ByteBuffer)session.getReference();
      String newSid = sidEncoder.createSid(id, null);
      Session newSession = new Session(id);
      newSession.setSource(newSid);
      newSession.setReference(buffer);
      newSession.setActiveTime(System.currentTimeMillis());
      ssm.add(newSession);
    }
  }

  public void exit(String sid, Session s) {
    Session session = ssm.getBySid(sid);
    if(session != null) {
      try {
        // Only notifies listeners; this method itself does not take the session out of ssm.
        change(this, EXIT_CHANGED, sid, session, s);
      }
      catch(Throwable ex) {
        if(log.isWarnEnabled()) {
          log.warn("exit, change error, sid=" + sid+ ", id=" + session.getId()+
              ", " + s, ex);
        }
      }
    }
  }

  public void timerStart() {
    TimerCenter.getMinuteTimer().add(collateTimerEvent);
  }

  public void onTimer(TimerEvent ev) {
    if(ev == collateTimerEvent) {
      // Other timer events are ignored.
      collate(ev.getCurrentTime());
    }
  }

  void collate(long time) {
    if(log.isDebugEnabled()) {
      Runtime rt = Runtime.getRuntime();
      long total = rt.totalMemory();
      long used = total - rt.freeMemory();
      log.debug("collate, size=" + ssm.size() + ", memory=" + used + "/" +
          total + ", maxMemory=" + rt.maxMemory());
    }
    // Cutoff example: time 10000000 minus timeout 1800000 gives 8200000; sessions last active at
    // or before then are selected.
    selector.time = time - timeout;
    ssm.select(selector);
    // Set after the selection so the count reflects it.
    attributes.set(SESSION_AMOUNT, String.valueOf(ssm.size()));
    if(log.isInfoEnabled()) {
      Runtime rt = Runtime.getRuntime();
      long total = rt.totalMemory();
      long used = total - rt.freeMemory();
      log.info("collate ok, size=" + ssm.size() + ", memory=" + used + "/" +
          total + ", maxMemory=" + rt.maxMemory());
    }
  }

  public void close(ByteBuffer data) {
    if(log.isInfoEnabled()) {
      log.info("close, size=" + ssm.size());
    }
    // Stops the timer before clearing so collate does not run on the emptied map.
    TimerCenter.getMinuteTimer().remove(collateTimerEvent);
    ssm.clear();
    attributes.set(SESSION_AMOUNT, "0");
    if(log.isInfoEnabled()) {
      log.info("close ok, size=" + ssm.size());
    }
  }

  /**
   * Returns 1 for sessions idle past the cutoff and 0 otherwise; ids still being certified always
   * get 0.
   */
  class CollateSelector implements Selector {
    long time;

    public int select(Object obj) {
      Session session = (Session)obj;
      synchronized(certifyList) {
        if(certifyList.contain(session.getId())) {
          return 0;
        }
      }
      return time >= session.getActiveTime() ? 1 : 0;
    }
  }
}
