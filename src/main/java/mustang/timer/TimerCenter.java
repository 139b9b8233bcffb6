package mustang.timer;

/**
 * 定时器中心：毫秒、秒、分钟三个定时器，各由一个守护线程按自己的间隔驱动。
 */
public final class TimerCenter
{
	/**
	 * All three threads start when this class is first used.
	 */
	private static final Timer millisTimer = start("millis", 10);
	private static final Timer secondTimer = start("second", 1000);
	private static final Timer minuteTimer = start("minute", 60000);

	private TimerCenter() {}

	public static Timer getMillisTimer() {return millisTimer;}
	public static Timer getSecondTimer() {return secondTimer;}
	public static Timer getMinuteTimer() {return minuteTimer;}

	private static Timer start(String name, final long period)
	{
		final Timer timer = new Timer();
		Thread t = new Thread("TimerCenter-" + name)
		{
			public void run()
			{
				while(true)
				{
					timer.run();
					try
					{
						// The sleep follows each run, so the gap between runs is the period plus
						// the time the run takes.
						Thread.sleep(period);
					}
					catch(InterruptedException e)
					{
						// An interrupt ends the thread, and its timer is then never run again.
						return;
					}
				}
			}
		};
		// Daemon threads, so they never keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return timer;
	}
}
