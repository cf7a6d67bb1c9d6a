/*
 * Stores the application context in a static field when the process starts, so static helpers can
 * reach resources and system services.
 */
package com.mivorio.dev748910.app842400;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. Classes that have no context of their own, such as FileAssetProvider's
 * error text and DeviceCapabilities, reach the app through getAppContext().
 */
public class MivorioApplication extends Application {

	/**
	 * This is null until onCreate runs, and a ContentProvider's onCreate runs before
	 * Application.onCreate.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
