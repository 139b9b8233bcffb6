/*
 * Adapts a Runnable to TimerListener, running it on each timer callback and doing nothing while no
 * Runnable is set.
 */
package mustang.timer;

public class TimerRunAdapter implements TimerListener{
  private Runnable run;

  public TimerRunAdapter(){}
  
  public TimerRunAdapter(Runnable run){
    this.run=run;
  }

  public Runnable getRunnable(){
    return run;
  }

  public void setRunnable(Runnable run){
    this.run=run;
  }

  public void onTimer(TimerEvent ev){
    if(run!=null)
      run.run();
  }
}
