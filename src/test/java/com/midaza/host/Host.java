/*
 * Stands in for the Android system when the app runs under Robolectric. It keeps static lists of
 * activity and service controllers; open and startServices add to them, and idle destroys the
 * activities that are finishing and the services the app stopped. next and startServices read the
 * intents the shadows recorded and turn each into a built component, passing the intent along.
 * prepare must run before the first screen and closeAll after the last, since the lists outlive a
 * test. texts and snapshot read the window of an activity for assertions and pictures.
 */
package com.midaza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the Android host does for the app under Robolectric: opens the activities it starts, creates
 * the services it starts, destroys the activities that finished.
 */
public class Host {
	/**
	 * Activities opened and not yet destroyed. They are static, so prepare clears them at the
	 * start of each run.
	 */
	static List<ActivityController<?>> sOpened = new ArrayList<>();
	/**
	 * Services created by startServices and not yet destroyed, removed when the app stops them.
	 */
	static List<ServiceController<?>> sServices = new ArrayList<>();

	/** Sets up the host before the app's first screen: Bluetooth on, with LE. */
	public static void prepare() {
		sOpened.clear();
		sServices.clear();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return open(cls, null);
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// Added before setup, so an activity that finishes during its own creation is still found
		// and destroyed by the idle below.
		sOpened.add(controller);
		T activity = controller.setup().get();
		idle();
		return activity;
	}

	/** Opens the activity that the given one started last, or returns null when it started none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			// The intent is passed on, so the opened activity sees the extras its starter put in.
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates and starts each service that the app asked the system to start since the last call. */
	public static void startServices() {
		Intent intent;
		// Drains every start request recorded since the last call, including ones made by services
		// started in this loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				// Each service is created and receives onStartCommand with flags 0 and start id 1.
				sServices.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		idle();
	}

	/** Runs what is due on the main looper; destroys the activities that finished and the services stopped. */
	public static void idle() {
		// Runs once before the looper, for what finished synchronously, and once after, for what
		// the looper's tasks finished.
		destroyFinished();
		shadowOf(Looper.getMainLooper()).idle();
		destroyFinished();
	}

	static void destroyFinished() {
		Intent stopped;
		while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			// Iterates a copy because matches are removed. Every controller whose class name
			// matches the stopped intent is destroyed.
			for (ServiceController<?> controller : new ArrayList<>(sServices)) {
				if (controller.get().getClass().getName().equals(stopped.getComponent().getClassName())) {
					sServices.remove(controller);
					controller.destroy();
				}
			}
		}
		for (ActivityController<?> controller : new ArrayList<>(sOpened)) {
			if (controller.get().isFinishing()) {
				sOpened.remove(controller);
				// A finishing activity goes through pause, stop and destroy, and the looper runs
				// straight after so that work posted by its teardown is done before the next one.
				controller.pause().stop().destroy();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** Ends the app's run: destroys the open activities and the created services. */
	public static void closeAll() {
		// Destroys everything still open, finishing or not. prepare then empties the lists and
		// sets Bluetooth back on.
		for (ActivityController<?> controller : sOpened) {
			controller.pause().stop().destroy();
		}
		for (ServiceController<?> controller : sServices) {
			controller.destroy();
		}
		prepare();
		idle();
	}

	/** Lets the given time pass on the main looper. */
	public static void pass(long millis) {
		// After the time passes, idle catches activities that finished and services stopped during
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		idle();
	}

	/** The texts of the visible views in the activity's window, in tree order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is gone or invisible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			} else if (hint != null && hint.length() > 0) {
				out.add("(" + hint + ")");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static void snapshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap does not accept a zero size, so a window not yet laid out still gets a 1 ×
		// 1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
