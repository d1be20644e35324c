/*
 * Shows a short toast with the application context from any thread.
 */
package com.midaza.abc.utils;

import android.os.Looper;
import android.widget.Toast;

import com.midaza.abc.Abc;

public class ToastUtils {

	/**
	 * May be called from any thread: off the main thread the toast is posted to the main handler.
	 */
	public static void showToast(final String msg) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Abc.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast shows at once; elsewhere it is queued, so it appears after
		// this method returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			AndroidUtils.getMainHandler().post(r);
		}
	}
}
