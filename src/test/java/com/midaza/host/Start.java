package com.midaza.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ringdevice.FakeRing;
import ringdevice.ShadowRingGatt;

/**
 * The start command: Robolectric plays the Android host. Opens the activity named by the system
 * property start.activity (the manifest's launcher LoginActivity by default), with Bluetooth on and
 * the ring's stand-in in range, prints the texts on its screen and writes a PNG of its window under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowRingGatt.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// Any other activity can be chosen by its full class name through the system property.
		String name = System.getProperty("start.activity", "com.midaza.ring.ui.activity.LoginActivity");
		Host.prepare();
		// Installed before the activity opens, so the first screen already finds the ring.
		FakeRing.install();
		Activity activity = Host.open((Class<? extends Activity>) Class.forName(name));
		// One second on the main looper lets delayed work, such as timers and scans, reach the
		// screen before it is read.
		Host.pass(1000);
		System.out.println("== " + activity.getClass().getName());
		for (String text : Host.texts(activity)) {
			System.out.println(text);
		}
		// Named after the activity's simple class name, in a target/ directory relative to the
		// working directory.
		String png = "target/" + activity.getClass().getSimpleName() + ".png";
		Host.snapshot(activity, png);
		System.out.println("== picture: " + png);
	}
}
