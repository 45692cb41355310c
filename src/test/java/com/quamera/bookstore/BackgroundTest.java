/*
 * Checks two background paths: the hourly refresh thread that the dashboard starts, together with
 * what one pass stores, and how a push is shown as a notification.
 */
package com.quamera.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.urbanairship.push.PushManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/** Waits until the refresh thread has finished a pass and sleeps. */
	private static void waitForPass(final Thread refresh) throws Exception {
		// TIMED_WAITING alone would also match a timed wait or join, so the top stack frame must
		// be a sleep method too, which marks the pause between passes.
		TestSupport.waitFor(() -> refresh.getState() == Thread.State.TIMED_WAITING
				&& refresh.getStackTrace()[0].getMethodName().startsWith("sleep"), 20000);
	}

	// the dashboard starts the hourly refresh once; a pass stores categories, the user's books and
	// each category's books; terminate stops it, and the next session's dashboard starts it again.
	@Test
	public void dashboardStartsHourlyRefreshOnce() throws Exception {
		TestSupport.serve();
		TestSupport.signIn("ani@example.com");
		// Clearing the thread and setting the run flag lets the dashboard start a new refresh.
		Configuration.refreshThread = null;
		Configuration.refreshThreadRun = true;
		// Building the dashboard starts the thread and stores it in Configuration.refreshThread.
		Robolectric.buildActivity(Act_Dashboard.class).setup();
		final Thread refresh = Configuration.refreshThread;
		final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		waitForPass(refresh);
		// One pass stores three categories, books 1 and 2 as owned, and book 3 in category 1 as
		// not owned.
		assertEquals(3, db.getDaoRuntime_Table_Category().countOf());
		for (int id = 1; id <= 2; id++) {
			assertTrue(db.getDaoRuntime_Table_Book().queryForId(id).is_owned);
		}
		Table_Book notOwned = db.getDaoRuntime_Table_Book().queryForId(3);
		assertEquals(1, notOwned.category_id);
		assertFalse(notOwned.is_owned);
		Robolectric.buildActivity(Act_Dashboard.class).setup();
		// A second dashboard keeps the same thread, so the refresh starts only once.
		assertSame(refresh, Configuration.refreshThread);
		Configuration.terminate();
		// terminate must let the thread end within 5 s.
		refresh.join(5000);
		assertFalse(refresh.isAlive());

		// Emptying the categories first means a count of 3 again can only come from the new
		// thread's pass.
		db.getDaoRuntime_Table_Category().deleteBuilder().delete();
		TestSupport.signIn("ani@example.com");
		Robolectric.buildActivity(Act_Dashboard.class).setup();
		waitForPass(Configuration.refreshThread);
		assertEquals(3, db.getDaoRuntime_Table_Category().countOf());
		Configuration.terminate();
	}

	// a push shows as a big-text notification with id 1001; the next push replaces it.
	@Test
	public void pushShowsBigTextNotificationReplacingThePrevious() {
		// Both pushes use notification id 1001, so only the second remains.
		PushManager.shared().deliverPush("First news", Collections.<String, String>emptyMap());
		PushManager.shared().deliverPush("New books are in", Collections.<String, String>emptyMap());
		ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, nm.size());
		Notification n = nm.getNotification(1001);
		assertEquals("New books are in", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals("New books are in", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.iconwhite, n.getSmallIcon().getResId());
	}
}
