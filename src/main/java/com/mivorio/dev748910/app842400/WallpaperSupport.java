/*
 * Asks the package manager, through the application context, which system wallpaper intents some
 * activity answers, and starts the system picker.
 */
package com.mivorio.dev748910.app842400;

import android.app.Activity;
import android.content.Intent;

/**
 * Which of the system's ways to set a wallpaper this device offers.
 */
public final class WallpaperSupport {

	private WallpaperSupport() {
	}

	/**
	 * True when some activity takes ACTION_ATTACH_DATA for an image ("set as").
	 */
	public static boolean supportsAttachData() {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		// Without a type, activities whose filters require image data would not match the query.
		intent.setType("image/*");
		return isHandled(intent);
	}

	/**
	 * True when some activity takes ACTION_SET_WALLPAPER, the system's wallpaper picker.
	 */
	public static boolean hasFallback() {
		return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	/**
	 * Starts the activity that takes ACTION_SET_WALLPAPER.
	 */
	public static void launchFallback(Activity activity) {
		// Nothing is checked here; call this only after hasFallback() returns true, or
		// startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	private static boolean isHandled(Intent intent) {
		// Flags 0 counts every matching activity, including those without CATEGORY_DEFAULT that
		// MATCH_DEFAULT_ONLY would leave out.
		return !MivorioApplication.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
