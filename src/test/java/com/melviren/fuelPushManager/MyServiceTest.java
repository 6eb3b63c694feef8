/*
 * Checks MyService through GameHost's helpers. Each test seeds the six timers, advances one second
 * at a time and then checks the stored values, which notification ids were posted, or whether the
 * service stopped itself. The first timer counts in milliseconds and drops by 1000 per tick, while
 * the others drop by 1.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	/**
	 * Used only to cancel notifications; the shadow below reads them.
	 */
	NotificationManager manager;
	ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		// Runs before every test, since each Robolectric test starts with a new application.
		GameHost.addLauncher(context);
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
	}

	@Test
	public void countsDownAndSavesEachSecond() {
		GameHost.start("5000,3,4,5,6");
		GameHost.tick();
		// 5000 becomes 4000 and 3 becomes 2; the sixth timer was never set, so it starts at 0 and
		// goes to -1.
		assertEquals("4000,2,3,4,5,-1", GameHost.stored());
		GameHost.tick();
		assertEquals("3000,1,2,3,4,-2", GameHost.stored());
	}

	@Test
	public void notifiesEachTimerOnceOnTheTickItRunsOut() {
		GameHost.start("2500,3,1,2,4,5");
		// Ids posted after each tick, in order; a timer fires on the tick that takes it below
		// zero, so healthTimer 1 goes 0 then -1 on tick 2, and 2500 ms reaches -500 on tick 3.
		String[] posted = { "", "3", "1 4", "2", "5", "6", "" };
		for (String ids : posted) {
			GameHost.tick();
			String seen = "";
			for (int id = 1; id <= 6; id++) {
				if (notifications.getNotification(id) != null) {
					seen += (seen.isEmpty() ? "" : " ") + id;
				}
			}
			assertEquals(ids, seen);
			// Clears what was posted, so the next tick's check sees only new posts; the final ""
			// shows nothing fires twice.
			manager.cancelAll();
		}
	}

	@Test
	public void storedZeroFiresOnTheFirstTick() {
		GameHost.start("0,0,0,0,0,0");
		GameHost.tick();
		assertEquals(6, notifications.size());
	}

	@Test
	public void notificationOpensTheGame() {
		GameHost.start("500,9,9,9,9,9");
		GameHost.tick();
		assertEquals(1, notifications.size());
		Notification n = notifications.getNotification(1);
		assertEquals("Energy is Full", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your Energy is full. Time to take down the robot army.",
				n.extras.getString(Notification.EXTRA_TEXT));
		assertNotEquals(0, n.icon);
		assertEquals(RuntimeEnvironment.getApplication().getApplicationInfo().icon, n.icon);
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals(1, shadowOf(n.contentIntent).getRequestCode());
		assertEquals(GameHost.LAUNCHER, shadowOf(n.contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void stopsItselfOnceEveryTimerIsPastItsWindow() {
		// TimeInMilis stays unset (0). After three ticks the counts are -3000 and -2, and the
		// fourth tick leaves them unchanged once the service has stopped.
		MyService service = GameHost.start(",1,1,1,1,1");
		GameHost.tick();
		GameHost.tick();
		assertFalse(shadowOf(service).isStoppedBySelf());
		GameHost.tick();
		assertTrue(shadowOf(service).isStoppedBySelf());
		GameHost.tick();
		assertEquals("-3000,-2,-2,-2,-2,-2", GameHost.stored());
	}

	@Test
	public void stopsOnRequestWithTimersZeroed() {
		MyService service = GameHost.start("9000,9,9,9,9,9");
		GameHost.tick();
		// Set between ticks; the next tick is expected to zero every timer and stop.
		MyService.StopService = true;
		GameHost.tick();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals("0,0,0,0,0,0", GameHost.stored());
	}

	@Test
	public void postsNoTickOnceStoppedFromOutside() {
		MyService service = GameHost.start("9000,9,9,9,9,9");
		GameHost.tick();
		// After onDestroy the next tick changes nothing, so the values stay at one tick's count.
		service.onDestroy();
		GameHost.tick();
		assertEquals("8000,8,8,8,8,8", GameHost.stored());
	}

	@Test
	public void resumesFromSavedValuesAfterARestart() {
		MyService service = GameHost.start("9000,9,9,9,9,9");
		// START_STICKY is what lets Android restart the service, which GameHost's restart
		// imitates.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
		GameHost.tick();
		GameHost.tick();
		service.stopTimer();
		// Two ticks leave 7000,7; restarting with no new values and ticking once gives 6000,6, so
		// the count resumes from the saved values.
		GameHost.start("");
		GameHost.tick();
		assertEquals("6000,6,6,6,6,6", GameHost.stored());
	}
}
