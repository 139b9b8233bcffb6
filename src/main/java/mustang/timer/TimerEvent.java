package mustang.timer;

import mustang.log.LogFactory;
import mustang.log.Logger;

/**
 * 定时器事件：加入定时器后每隔 intervalTime 毫秒通知监听器一次，共 count 次。
 */
public class TimerEvent
{
	private static final Logger log = LogFactory.getLogger(TimerEvent.class);

	/** 不限次数 */
	public static final int INFINITE = Integer.MAX_VALUE;

	TimerListener listener;
	Object parameter;
	int intervalTime;
	/** 加入定时器时的次数 */
	int times;
	/** 剩余次数 */
	int count;
	/** 下次触发时间 */
	long nextTime;
	/** 本次触发时间 */
	long currentTime;

	public TimerEvent(TimerListener listener, Object parameter, int intervalTime) {this(listener, parameter, intervalTime, INFINITE);}

	public TimerEvent(TimerListener listener, Object parameter, int intervalTime, int count)
	{
		this.listener = listener;
		this.parameter = parameter;
		this.intervalTime = intervalTime;
		// times keeps the original count so that init can restore it when the event is added
		// again.
		this.times = count;
		this.count = count;
	}

	public TimerListener getTimerListener() {return listener;}
	public Object getParameter() {return parameter;}
	public int getCount() {return count;}
	public long getCurrentTime() {return currentTime;}

	/** 加入定时器时调用：恢复次数，从现在起计时 */
	public void init()
	{
		count = times;
		// The first firing comes one interval after the event is added.
		nextTime = System.currentTimeMillis() + intervalTime;
	}

	/** 触发一次 */
	public void fire(long millis)
	{
		currentTime = millis;
		// The next time counts from this firing, not from the old schedule, so a late firing
		// pushes later ones back.
		nextTime = millis + intervalTime;
		// INFINITE is never decremented, so such an event never runs out.
		if(count != INFINITE) count--;
		// A listener that throws is logged at warn level, and the exception does not reach the
		// timer.
		try
		{
			listener.onTimer(this);
		}
		catch(Throwable t)
		{
			if(log.isWarnEnabled()) log.warn("fire error, "+this, t);
		}
	}

	public String toString()
	{
		return super.toString()+"[listener="+listener+", parameter="+parameter+", intervalTime="+intervalTime+", count="+count+"]";
	}
}
