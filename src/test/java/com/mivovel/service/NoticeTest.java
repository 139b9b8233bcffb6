package com.mivovel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dalvoza.googleship.GameLaunch;
import com.dalvoza.googleship.seawar_2_1_5_android;
import com.mivovel.seawar.extHelper;

import java.io.FileNotFoundException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import notice.NoticeHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import shelby.httpclient.HttpPortService;
import shelby.httpclient.HttpRequester;
import shelby.httpserver.HttpPortServer;

/** Local notices and server notices, shown while the game is in the background. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	HttpPortServer server;
	ActivityController<seawar_2_1_5_android> c;

	@After
	public void backToTheGame() {
		c.resume(); // the game's background loop stops
		// Keeps the notice port set by one test from carrying into the next.
		System.clearProperty("noticePort");
		if (server != null)
			server.close();
	}

	static ShadowNotificationManager notices(Context c) {
		return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The alarm times pass: each alarm set so far goes off. */
	static void alarmsGoOff(Context c) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
		// Every alarm scheduled so far fires at once; idle then runs the work they post.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			alarms.fireAlarm(a);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String shown(Notification n) {
		// Shown as "title:text".
		return n.extras.getString(Notification.EXTRA_TITLE) + ":" + n.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void localNoticesShowInTheBackgroundAndCancel() {
		c = GameLaunch.launch();
		ShadowNotificationManager nm = notices(c.get());
		// The last argument is the notification id that getNotification and cancelNotice use.
		extHelper.notice("Fleet", "Ships repaired", 60, 1);
		alarmsGoOff(c.get());
		assertEquals(0, nm.size()); // the game is in front

		c.pause();
		extHelper.notice("Fleet", "Ships repaired", 60, 1);
		extHelper.notice("Port", "Cargo in", 120, 2);
		alarmsGoOff(c.get());
		assertEquals("Fleet:Ships repaired", shown(nm.getNotification(1)));
		assertEquals("Port:Cargo in", shown(nm.getNotification(2)));
		extHelper.cancelNotice(1);
		assertNull(nm.getNotification(1));
		assertEquals(1, nm.size());
		extHelper.cancelAllNotice();
		assertEquals(0, nm.size());
	}

	@Test
	public void serverNoticesArePolledThroughTheHttpPortAndAnUnreachableUrlOrAPortWithNoHandlerShowsNothing() throws Exception {
		NoticeHandler notices = new NoticeHandler();
		HttpPortService ports = new HttpPortService();
		ports.setPort(3, notices);
		server = new HttpPortServer();
		server.setPortService(ports);
		// Port 0 lets the system pick a free port, which is closed so the server can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		server.start("127.0.0.1", port);
		c = GameLaunch.launch();
		ShadowNotificationManager nm = notices(c.get());
		System.setProperty("noticePort", "1"); // nothing listens there
		// A save against a port where nothing listens must not throw.
		extHelper.saveCertifyInfo("cert", "127.0.0.1", 7);
		extHelper.setPlayerID(42);
		// The second save points at the real server.
		System.setProperty("noticePort", "" + port);
		extHelper.saveCertifyInfo("cert", "127.0.0.1", 7);
		// Only player 42's notices belong to this device; the one for 43 must not show.
		notices.add("42", "Fleet", "Ships repaired");
		notices.add("42", "Port", "Cargo in");
		notices.add("43", "Other", "not for this device");
		HashMap<String, String> noHandler = new HashMap<String, String>();
		noHandler.put("port", "5");
		// Port 5 has no handler, so the server answers 404, which HttpRequester surfaces as
		// FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> new HttpRequester().send("http://127.0.0.1:" + port, "POST", noHandler, null));
		noHandler.put("port", "500"); // outside the service's range
		assertThrows(FileNotFoundException.class, () -> new HttpRequester().send("http://127.0.0.1:" + port, "POST", noHandler, null));

		c.pause();
		// Fires the poll timer directly instead of waiting for it.
		GameLaunch.notices.get().onTimer(GameLaunch.notices.get().pollEvent);
		alarmsGoOff(c.get());
		List<String> texts = new ArrayList<String>();
		for (Notification n : nm.getAllNotifications())
			texts.add(n.extras.getString(Notification.EXTRA_TEXT));
		// Notification order is not fixed, so the texts are sorted.
		texts.sort(null);
		assertEquals("[Cargo in, Ships repaired]", texts.toString());
		// The service is still running after the poll.
		assertEquals(NotificationService.STATE_RUNNING, NotificationService.getState());
	}
}
