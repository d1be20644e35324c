/*
 * Keeps the process-wide Application instance and a main-thread Handler in static fields that
 * other classes read through the static getters. Those getters return null until onCreate has run.
 * Can also schedule an activity to launch after a short delay and then end the process, so the app
 * comes back up in a fresh process.
 */
package com.midaza.ring;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.midaza.abc.Abc;
import com.midaza.abc.log.debug.ALogger;
import com.midaza.base.Awesome;

public class RingApplication extends Application {
	private static RingApplication instance;
	private static Handler mHandler;

	public static RingApplication getInstance() {
		return instance;
	}

	public static Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because code run during onCreate or later, such as PkgManager,
		// reads getInstance().
		instance = this;

		// onCreate runs on the main thread, so this Handler is tied to the main looper and
		// anything posted to it runs on the UI thread.
		mHandler = new Handler();

		/***** Start Initialize 3rds *****/
		Abc.init(this);
		ALogger.setEnabled(true);
		Awesome.init(this);
		/***** End Initialize 3rds *****/
	}

	public static void exitAndReOpen(Class<? extends Activity> next) {
		exitAndReOpen(next, 500);
	}

	/**
	 * A negative delay is clamped to 0. The alarm uses ELAPSED_REALTIME, so it does not wake a
	 * sleeping device, and the launch fires after the requested number of milliseconds.
	 */
	public static void exitAndReOpen(Class<? extends Activity> next, int delay) {
		try {
			if (delay < 0) {
				delay = 0;
			}
			AlarmManager alarmManager = (AlarmManager) instance
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + delay,
					PendingIntent.getActivity(instance, 0,
							new Intent(instance, next),
							PendingIntent.FLAG_UPDATE_CURRENT));
		} finally {
			// In finally so the process exits even if getting the alarm service or scheduling the
			// alarm throws. In that case no relaunch is scheduled.
			System.exit(0);
		}
	}
}
