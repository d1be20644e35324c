/*
 * Resolves a cache directory path from the application context; getExternalCacheDir returns null
 * when external storage is not available.
 */
package com.midaza.abc.utils;

import java.io.File;

import com.midaza.abc.Abc;

public class FileUtils {

	/**
	 * The external cache directory, or the internal one when there is no external storage.
	 */
	public static String getExternalCachePath() {
		File dir = Abc.getContext().getExternalCacheDir();
		if (dir == null) {
			dir = Abc.getContext().getCacheDir();
		}
		return dir.getAbsolutePath();
	}
}
