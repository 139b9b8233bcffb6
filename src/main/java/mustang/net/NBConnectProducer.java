/*
 * Keeps one connection to a URL usable. setURL opens it directly. After timerStart adds the
 * collate event to the minute timer, each firing checks the connection. If the connection has gone
 * inactive, a replacement is opened through the set factory, or through ConnectFactory's static
 * method when no factory is set.
 */
package mustang.net;

import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.net.expand.ConnectFactory;
import mustang.timer.TimerCenter;
import mustang.timer.TimerEvent;
import mustang.timer.TimerListener;

/**
 * 非阻塞连接的连接生成器。
 * @see ConnectFactory
 */
public class NBConnectProducer implements ConnectProducer, TimerListener{
  private static final Logger log = LogFactory.getLogger(NBConnectProducer.class);
  Connect connect;
  ConnectFactory factory;
  TimerEvent collateTimerEvent = new TimerEvent(this, "collate", 30000);
  
  public NBConnectProducer(){
  }
  
  
  
	/**
	 * @return ConnectFactory
	 */
	public ConnectFactory getConnectFactory() {
		return factory;
	}

	/**
	 * @param factory 需要设置的 factory。
	 */
	public void setConnectFactory(ConnectFactory factory) {
		this.factory = factory;
	}



	public Connect getConnect(){
    return connect;
  }
  
  public URL getURL(){
    return connect != null ? connect.getURL() : null;
  }
  
  public void setURL(URL url){
    Connect c = new Connect();
    c.open(url);
    this.connect = c;
  }

  public TimerEvent getCollateTimerEvent(){
    return collateTimerEvent;
  }
  public void timerStart(){
    TimerCenter.getMinuteTimer().add(collateTimerEvent);
  }
  
  public void onTimer(TimerEvent ev){
    if (ev == collateTimerEvent)
      collate(ev.getCurrentTime());
  }
  
  /**
   * Stops overlapping reopen attempts. It is set under the lock and cleared in finally, so a
   * failed attempt does not block later ones.
   */
  private boolean openning;
  
  public void collate(long time){
    Connect c = connect;
    // Nothing happens until setURL has created a connection, or while that connection is active.
    if (c != null && !c.isActive()){
      URL url = c.getURL();
      synchronized(this){
        if (openning)
          return;
        openning = true;
      }
      try{
        c = getConnect(url);
        // A replacement is kept only if it is active; otherwise the old one stays and a later
        // collate retries.
        if (c != null && c.isActive())
          connect = c;
      }catch(Exception e){
        if (log.isWarnEnabled())
          log.warn("collate error, url=" + url, e);
      }finally{
        openning = false;
      }
    }
  }
  
	public Connect getConnect(URL url) {
		return factory!=null?factory.getInstance(url):ConnectFactory.getConnect(url);
	}
}
