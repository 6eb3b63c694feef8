/*
 * Counts down six timers that are stored in the "TimeToNotify" preferences, once per second on the
 * main Handler, and posts a notification for the target package when each timer crosses zero.
 * onCreate schedules the first tick, and each updateTime call then reschedules the next one. The
 * first tick after isServiceActive is cleared loads the counters from preferences. Every tick
 * decrements them, writes them back and checks them. When the static StopService flag is set, the
 * next tick zeroes all six stored counters and stops the service.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
	/**
	 * Names the package whose icon and launch intent each notification uses.
	 */
	public final String PackageName = "com.aag.sniperrobots";
	public static boolean isServiceActive = false;
	/**
	 * energyPushTimeLeft is in milliseconds and drops by 1000 per tick; the other five counters
	 * drop by 1 per tick.
	 */
	int energyPushTimeLeft,reminderTimeLeft,healthTimeLeft,
		dailyTimeLeft,weeklyTimeLeft,monthlyTimeLeft;
	private final Handler mHandler = new Handler();
	/**
	 * If updateTime throws, the service stops and nothing is rescheduled, so the tick chain ends.
	 */
	Runnable mUpdateTime = new Runnable() {
		public void run() {
			try {
				updateTime();
			} catch (Exception e) {
				stopSelf();
			}

		}
	};
	public static String EnergyText, ReminderText;
	public static boolean StopService = false;

	public void onCreate() {
		super.onCreate();
		// Clearing the flag makes the first tick reload every counter from preferences.
		isServiceActive = false;
		StopService = false;
		stopTimer();
		Log.e("", " Service Start");

		// Only the first tick is posted here; updateTime posts each later one.
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky restart runs onCreate again, which resumes counting from the values saved on the
		// last tick.
		return START_STICKY; // run until explicitly stopped.
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	void updateTime() {
		Log.e("", " timer started ");
		 // The pending tick is removed before stopping, so no further tick runs after the counters
		 // are zeroed.
		 if (StopService) {
			mHandler.removeCallbacks(mUpdateTime);

			Log.e("", " pause service called");
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", 0);
			prefEditor.commit();

			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();

			prefEditor.putInt("healthTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("dailyLeaderBoardTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("weaklyLeaderBoardTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("MonthlyLeaderBoardTimer", 0);
			prefEditor.commit();
			
			isServiceActive = false;
			stopSelf();

		 }else{
			// Counters are read only once per run; after that the fields drive the countdown, and
			// each tick's values are written back.
			if (!isServiceActive) {
				isServiceActive = true;

				SharedPreferences settings = getSharedPreferences(
						"TimeToNotify", Context.MODE_PRIVATE);
				int energyPushTime = settings.getInt("TimeInMilis", 0);
				Log.e("", " energyPushTime = " + energyPushTime);
				
				int timeReminder = settings.getInt("ReminderCallDuration", 0);
				Log.e("", " timeReminder = " + timeReminder);
				
				energyPushTimeLeft = energyPushTime;
				reminderTimeLeft = timeReminder;
				
				healthTimeLeft = settings.getInt("healthTimer", 0);
				dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);
				weeklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);
				monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);
				
			}

			// Example: a stored value of 3000 becomes 2000, 1000, 0 and then -1000 on the fourth
			// tick, which triggers the energy notification.
			energyPushTimeLeft = energyPushTimeLeft - 1000;
			Log.e("", "" + energyPushTimeLeft);
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
			prefEditor.commit();

			reminderTimeLeft = reminderTimeLeft - 1;
			Log.e("", "" + reminderTimeLeft);
			prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
			prefEditor.commit();
			
			healthTimeLeft = healthTimeLeft - 1;
			Log.e("Health Time Left", "" + healthTimeLeft);
			prefEditor.putInt("healthTimer", healthTimeLeft);
			prefEditor.commit();
			
			dailyTimeLeft = dailyTimeLeft - 1;
			Log.e("Daily Time Left", "" + dailyTimeLeft);
			prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
			prefEditor.commit();
			
			weeklyTimeLeft = weeklyTimeLeft - 1;
			Log.e("Weekly Time Left", "" + weeklyTimeLeft);
			prefEditor.putInt("weaklyLeaderBoardTimer", weeklyTimeLeft);
			prefEditor.commit();
			
			monthlyTimeLeft = monthlyTimeLeft - 1;
			Log.e("Monthly Time Left", "" + monthlyTimeLeft);
			prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
			prefEditor.commit();
					

			// The window [-1000, -1] is reached by exactly one tick, so the notification fires
			// once. A start value of 500 gives -500 (fires), then -1500 (does not fire).
			if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000) {
				showPush("Energy is Full",
						"Your Energy is full. Time to take down the robot army.",
						1);
			}
			// The one-step counters fire only on the tick where they equal -1. A stored value of 2
			// goes 1, 0, -1, so it fires on the third tick.
			if (reminderTimeLeft < 0 && reminderTimeLeft >= -1) {
				showPush(
						"Come Back!",
						"Come on let's get on with our vigilante missions against robot army.",
						2);
			}
			if (healthTimeLeft < 0 && healthTimeLeft >= -1) {
				showPush("Your purchase is complete",
						"Your purchase is complete", 3);
			}
			if (dailyTimeLeft < 0 && dailyTimeLeft >= -1) {
				showPush("Your upgrade is complete",
						"Your upgrade is complete", 4);
			}
			if (weeklyTimeLeft < 0 && weeklyTimeLeft >= -1) {
				showPush("Weekly competition has ended",
						"Click to Claim Your Rewards", 5);
			}
			if (monthlyTimeLeft < 0 && monthlyTimeLeft >= -1) {
				showPush("Monthly competition has ended",
						"Click to Claim Your Rewards", 6);
			}
			
// The service stops only once every counter has passed its window. While any counter is still
// pending, ticking continues and already expired counters keep decreasing.
if(monthlyTimeLeft < -1 && weeklyTimeLeft < -1 && dailyTimeLeft < -1 && healthTimeLeft < -1 && reminderTimeLeft < -1 && energyPushTimeLeft < -1000){
	Log.e("", " Stopping Service ");
	stopSelf();
	
}else{
	mHandler.postDelayed(mUpdateTime, 1000);
}
			
		}
	}

	/**
	 * id is both the notification id and the PendingIntent request code, so each of the six kinds
	 * replaces only its own earlier notification.
	 */
	void showPush(CharSequence title, CharSequence description, int id) {
		Log.e("showPush", title.toString());
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Resources res = getResources();
		// icon from resources
		int icon;
		// The icon comes from the target package's ApplicationInfo. If that package is not found,
		// a drawable named "app_icon" is looked up in that package through this app's Resources.
		try {
			icon = getPackageManager().getApplicationInfo(PackageName, 0).icon;
		} catch (PackageManager.NameNotFoundException e1) {
			icon = res.getIdentifier("app_icon", "drawable", PackageName);
			e1.printStackTrace();
		}

		Notification notification = new Notification(icon, title,
				System.currentTimeMillis());
		// Tapping the notification starts the target package's launch activity.
		// FLAG_CANCEL_CURRENT replaces any earlier intent registered under the same id.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(PackageName);
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, launchIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(this, title, description, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // notifications
																// cleared when
																// clicked
		// vibrate
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;
		// for single notification
		 if (mNotificationManager != null) {
		mNotificationManager.notify(id, notification);
		// end of single notification
		}

	}

	/**
	 * Called from onCreate and onDestroy, so a tick left pending from before is not run.
	 */
	public void stopTimer() {
		try {
			mHandler.removeCallbacks(mUpdateTime);
		} catch (Exception e) {
			return;
		}

	}
}
