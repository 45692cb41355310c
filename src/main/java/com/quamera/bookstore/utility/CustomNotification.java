/*
 * Builds the system notification shown for each incoming push message, putting the alert text in
 * an expandable big-text layout. It also supplies the id the push library posts it under.
 */
package com.quamera.bookstore.utility;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quamera.bookstore.R;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;

import java.util.Map;

public class CustomNotification extends CustomPushNotificationBuilder {

	@Override
	public Notification buildNotification(String alert, Map<String, String> extras) {
		// The context comes from the shared push-library singleton, so that library must already
		// be set up when a push arrives.
		Context ctx = UAirship.shared().getApplicationContext();
		Log.i("NOTIFICATION EXTRA", extras.toString());
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(ctx)
		        .setSmallIcon(R.drawable.iconwhite)
		        .setContentTitle("Gramediana")
		        .setContentText(alert)
		        .setTicker("Gramediana Notification");
				
		// The big-text style lets a long alert expand to its full text instead of being cut to one
		// line.
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
		bigText.bigText(alert);
		bigText.setBigContentTitle("Gramediana");
		bigText.setSummaryText("");
		
		mBuilder.setStyle(bigText);
		
		Notification notification = mBuilder.build();
		// The notification dismisses itself when tapped, and re-posting under the same id does not
		// sound or vibrate again.
		notification.flags |= (Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL);
		return notification;
	}

	@Override
	public int getNextId(String alert, Map<String, String> extras) {
		// The same id is returned for every push, so each new notification replaces the one
		// already shown instead of stacking.
		return 1001;
	}
	

}
