/*
 * Asks the system WallpaperManager, reached through the application context, whether the app may
 * offer a wallpaper at all.
 */
package com.mivorio.dev748910.app842400;

import android.app.WallpaperManager;

/**
 * What this device lets the app do.
 */
public final class DeviceCapabilities {

	private DeviceCapabilities() {
	}

	/**
	 * True when this device can't take a wallpaper from the app: it has no wallpaper, or setting
	 * one is not allowed for this user.
	 */
	public static boolean isWallpaperUnsupported() {
		// This needs MivorioApplication.onCreate to have stored the context before any call.
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
		return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
	}
}
