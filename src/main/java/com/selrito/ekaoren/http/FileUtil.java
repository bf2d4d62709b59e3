package com.selrito.ekaoren.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class FileUtil {

	/**
	 * Returns {app label, versionName}; an unknown version is "".
	 */
	public static String[] getAppInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		String label = context.getApplicationInfo().loadLabel(pm).toString();
		String version = "";
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null)
				version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new String[] { label, version };
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Turns half-width characters into full-width ones (space to U+3000, '!'..'~' shifted by
	 * 65248), so mixed Chinese and Latin text wraps evenly.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * The app's cache directory, where downloaded images and files are kept.
	 */
	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}
}
