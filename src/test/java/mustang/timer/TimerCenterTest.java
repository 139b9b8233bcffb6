package mustang.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimerCenterTest
{
	@Test
	public void eventFiresItsCountThenLeavesTheTimer() throws Exception
	{
		final CountDownLatch fired = new CountDownLatch(2);
		final Object[] parameter = new Object[1];
		Timer timer = TimerCenter.getMillisTimer();
		TimerEvent ev = new TimerEvent(new TimerListener()
		{
			public void onTimer(TimerEvent e)
			{
				parameter[0] = e.getParameter();
				fired.countDown();
			}
		}, "tick", 20, 2);
		timer.add(ev);
		assertTrue(fired.await(5, TimeUnit.SECONDS));
		assertEquals("tick", parameter[0]);
		// Removal may lag the second fire, so this polls for up to about 2 s.
		for(int i = 0; i < 100 && timer.contain(ev); i++) Thread.sleep(20);
		assertFalse(timer.contain(ev));
		assertEquals(0, ev.getCount());
	}
}
