/*
 * Holds timer events and, each time it runs, fires those whose next time has arrived. Events are
 * initialized as they are added, and they are looked up by listener identity plus an optional
 * parameter. fire walks the array from its end. It drops events whose count has fallen to zero or
 * below, and fires the rest once millis reaches their nextTime.
 */
package mustang.timer;

/**
 * 定时器运行体。
 * 每个设置在指定时刻执行指定的监听器。
 */
public class Timer implements Runnable{
  private TimerEventArray array=new TimerEventArray();

  public TimerEvent[] getArray(){
    return array.getArray();
  }

  public boolean contain(TimerEvent ev){
    return array.contain(ev);
  }

  public TimerEvent get(TimerListener listener,Object parameter){
    TimerEvent[] temp=array.getArray();
    for(int i=temp.length-1;i>=0;i--){
      TimerEvent ev=temp[i];
      // A null parameter matches any parameter for that listener.
      if(listener==ev.getTimerListener()&&
          (parameter==null||parameter.equals(ev.getParameter()))){
        return ev;
      }
    }
    return null;
  }
  
  public void add(TimerEvent ev){
    ev.init();
    array.add(ev);
  }

  public void remove(TimerEvent ev){
    array.remove(ev);
  }

  public void remove(TimerListener listener){
    remove(listener,null);
  }

  public void remove(TimerListener listener,Object parameter){
    TimerEvent[] temp=array.getArray();
    for(int i=temp.length-1;i>=0;i--){
      TimerEvent ev=temp[i];
      if(listener==ev.getTimerListener()&&
          (parameter==null||parameter.equals(ev.getParameter()))){
        // Every matching event is removed, not just the first.
        array.remove(ev);
      }
    }
  }
  
  public void run(){
    fire(System.currentTimeMillis());
  }

  public void fire(long millis){
    TimerEvent[] temp=array.getArray();
    for(int i=temp.length-1;i>=0;i--){
      TimerEvent ev=temp[i];
      // An exhausted event is removed on the next pass, before its time is checked.
      if(ev.count<=0){
        remove(ev);
        continue;
      }
      if(millis<ev.nextTime)continue;
      ev.fire(millis);
    }
  }

  public void clear(){
    array.clear();
  }
}
