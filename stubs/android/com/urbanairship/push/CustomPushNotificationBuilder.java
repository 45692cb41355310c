// Stand-in for the push service library (Urban Airship): the base class of the app's
// notification builder.
package com.urbanairship.push;

import android.app.Notification;

import java.util.Map;

/**
 * Turns a push into a notification and the id it is posted with.
 */
public abstract class CustomPushNotificationBuilder {

	public abstract Notification buildNotification(String alert, Map<String, String> extras);

	public abstract int getNextId(String alert, Map<String, String> extras);
}
