/*
 * Drives MyService under Robolectric the way the game and Android would. It writes six integer
 * timers into the "TimeToNotify" preferences, registers a launcher activity and starts the
 * service. It then moves the main looper on one second at a time, printing the stored timers and
 * any newly posted notification with id 1 to 6. System properties choose the timers, the run
 * length and the seconds at which the static stop flag is set or the service is replaced by a
 * fresh one. The helpers are static so MyServiceTest can reuse them.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: does the game's part (writes the timers, makes its launcher known, starts MyService, asks it to
 * stop) and Android's part (lets time pass, restarts the sticky service) in Robolectric, and prints what the
 * service stores and posts each second. Run with
 * mvn -q test -Dtest=GameHost -Dtimers=2500,3,1,2,4,5 [-Dseconds=60] [-DstopAt=2] [-DrestartAt=2]
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
	/**
	 * The order here is the order of the comma-separated -Dtimers values and of the list that
	 * stored() returns.
	 */
	static final String[] TIMERS = { "TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer" };
	static final ComponentName LAUNCHER = new ComponentName("com.aag.sniperrobots", "com.aag.sniperrobots.Launcher");

	/**
	 * Registers an activity with a MAIN/LAUNCHER filter for the game package, so the launch intent
	 * that notifications are expected to carry has an activity to resolve to.
	 */
	static void addLauncher(Context context) {
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		packages.addActivityIfNotPresent(LAUNCHER);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(LAUNCHER, filter);
	}

	/** Writes the given timers (an empty one stays unset) and starts a new MyService. */
	static MyService start(String timers) {
		String[] values = timers.split(",");
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE).edit();
		// Stops at the shorter array, so extra values are ignored and missing ones leave their
		// keys unset; "".split(",") gives one empty string, so start("") writes nothing.
		for (int i = 0; i < values.length && i < TIMERS.length; i++) {
			if (!values[i].trim().isEmpty()) {
				editor.putInt(TIMERS[i], Integer.parseInt(values[i].trim()));
			}
		}
		// commit() writes synchronously, so the values are in place before the service below is
		// created and started.
		editor.commit();
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
	}

	static void tick() {
		// Runs every task due on the main looper within the next second, so work the service posts
		// there for that span happens once per call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String stored() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		String all = "";
		for (String name : TIMERS) {
			// Unset keys read as 0, so this list cannot tell an unset timer from one stored as
			// zero.
			all += (all.isEmpty() ? "" : ",") + prefs.getInt(name, 0);
		}
		return all;
	}

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		addLauncher(context);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		int seconds = Integer.getInteger("seconds", 60), stopAt = Integer.getInteger("stopAt", 0),
				restartAt = Integer.getInteger("restartAt", 0);
		// Indexed by notification id 1..6, with slot 0 unused; each slot keeps the last instance
		// printed, so a notification is printed only when a new object is posted.
		Notification[] shown = new Notification[7];
		MyService service = start(System.getProperty("timers", ""));
		for (int second = 1; second <= seconds; second++) {
			tick();
			System.out.println("second " + second + ": timers " + stored());
			for (int id = 1; id <= 6; id++) {
				Notification n = notifications.getNotification(id);
				if (n != null && n != shown[id]) {
					shown[id] = n;
					System.out.println("  notification " + id + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
							+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " opens "
							+ shadowOf(n.contentIntent).getSavedIntent().getComponent().flattenToShortString());
				}
			}
			// Checked before the stop and restart steps, so a self-stop ends the run at once.
			if (shadowOf(service).isStoppedBySelf()) {
				System.out.println("second " + second + ": the service stopped itself");
				return;
			}
			// With the default of 0 this never matches, because seconds start at 1.
			if (second == stopAt) {
				System.out.println("second " + second + ": the game sets MyService.StopService");
				MyService.StopService = true;
			}
			if (second == restartAt) {
				System.out.println("second " + second + ": the process dies; Android restarts the sticky service");
				// Stopping the old timer imitates the process dying; start("") writes no timers,
				// so the new service works only from what the old one stored.
				service.stopTimer();
				service = start("");
			}
		}
	}
}
