/*
 * Callback that receives the TimerEvent that fired.
 */
package mustang.timer;

/**
 * 定时器监听器。
 * 接收所到的时间。
 */
public interface TimerListener{
  public void onTimer(TimerEvent ev);
}
