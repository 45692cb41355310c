// Stand-in for the push service library (Urban Airship): keeps the application context
// that the push notification builder reads.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

/**
 * The push service, started once by the application.
 */
public class UAirship {
	private static UAirship instance;
	private Context context;

	/**
	 * Starts the push service for the application.
	 */
	public static void takeOff(Application application) {
		instance = new UAirship();
		instance.context = application.getApplicationContext();
	}

	public static UAirship shared() {
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}
}
