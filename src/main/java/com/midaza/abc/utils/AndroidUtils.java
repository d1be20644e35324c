/*
 * Holds one lazily made Handler on the main looper; synchronized so concurrent first calls still
 * create only one.
 */
package com.midaza.abc.utils;

import android.os.Handler;
import android.os.Looper;

public class AndroidUtils {

	private static Handler sMainHandler;

	public static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}
}
