// Stand-in for the push service library (Urban Airship): keeps the notification builder and
// posts each push handed to it (deliverPush, for tests) through that builder.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.urbanairship.UAirship;

import java.util.Map;

/**
 * Holds the notification builder and shows the pushes it receives.
 */
public class PushManager {
	private static final PushManager instance = new PushManager();
	private CustomPushNotificationBuilder builder;

	public static PushManager shared() {
		return instance;
	}

	public void setNotificationBuilder(CustomPushNotificationBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Builds the push's notification and posts it under the builder's id.
	 */
	public void deliverPush(String alert, Map<String, String> extras) {
		// Calls must follow UAirship.takeOff and setNotificationBuilder; otherwise the context or
		// the builder here is null.
		Context ctx = UAirship.shared().getApplicationContext();
		Notification notification = builder.buildNotification(alert, extras);
		NotificationManager manager =
			(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(builder.getNextId(alert, extras), notification);
	}
}
