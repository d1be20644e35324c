/*
 * Static system queries through the Abc application context: the wallpaper as a bitmap, whether a
 * service class is running, and whether the active network is Wi-Fi.
 */
package com.midaza.abc.utils;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.midaza.abc.Abc;
import com.midaza.abc.log.debug.ALogger;

import java.util.List;

public class SysUtils {

	static final String TAG = "SysUtils";

	/**
	 * The wallpaper as a Bitmap. When it cannot be read, a plain gray 1x1 bitmap is returned.
	 */
	public static Bitmap getWallpaper() {
		Drawable d = null;
		try {
			d = WallpaperManager.getInstance(Abc.getContext()).getDrawable();
		} catch (Exception e) {
			// A failure is logged and treated like having no drawable, so the gray fallback below
			// is used.
			ALogger.e(TAG, e);
		}
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Intrinsic sizes of -1, as drawables without a fixed size report, are clamped to 1; the
		// drawable is then painted over the gray fill at that size.
		int w = d == null || d.getIntrinsicWidth() <= 0 ? 1 : d.getIntrinsicWidth();
		int h = d == null || d.getIntrinsicHeight() <= 0 ? 1 : d.getIntrinsicHeight();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.GRAY);
		if (d != null) {
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(bmp));
		}
		return bmp;
	}

	public static boolean isServiceRunning(Class<?> clazz) {
		ActivityManager am = (ActivityManager) Abc.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; matching is by fully qualified class
		// name against each entry's component.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				if (clazz.getName().equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Needs ACCESS_NETWORK_STATE; without it a SecurityException reaches the caller.
	 */
	public static boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) Abc.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the currently active network is checked; no network means false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
