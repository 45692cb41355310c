/*
 * Shared setup for the Robolectric tests: starting and resetting the local web service, signing a
 * user in, syncing categories and opening the dashboard's Shop tab. Calls must go in that order,
 * because signIn logs in through the web service and the dashboard reads the session from the
 * default shared preferences that signIn writes. waitFor is the one way the tests let asynchronous
 * work finish: it idles the main looper and polls a condition under a wall-clock timeout.
 */
package com.quamera.bookstore;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_User;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import webservice.WebService;

/** Shared steps of the tests: the web-service stand-in, a signed-in session, waiting. */
public class TestSupport {
	/**
	 * Used for every sign-in and stored in the prefs with the email.
	 */
	public static final String PASSWORD = "secret123";

	/** Starts the web-service stand-in (once per JVM) with its seed state. */
	public static void serve() {
		WebService.start();
		WebService.reset();
	}

	/** Signs in through the web service and stores the session as the login screen does. */
	public static void signIn(String email) {
		Context ctx = RuntimeEnvironment.getApplication();
		DatabaseHelper helper = new DatabaseHelper(ctx);
		// A failed login stops the test at once rather than letting later steps fail on an empty
		// session.
		if (!WebServiceHandler.Login(helper, email, PASSWORD)) {
			throw new AssertionError("sign in failed for " + email);
		}
		// Reads back the user row Login stored; get(0) throws if none was saved for this email.
		Table_User user = helper.getDaoRuntime_Table_User().queryForEq("email", email).get(0);
		// The sync flag is set to false so the dashboard starts with no category sync marked as
		// running.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("logout", "no")
				.putBoolean("isFirst", false).putString("email", email).putString("password", PASSWORD)
				.putString("accessToken", user.access_token).putInt("UID", user.uid)
				.putString("pdfPass", user.pdf_pass).putBoolean(Util.SYNC_CATEGORY_STATUS, false).commit();
	}

	/** Runs the main looper until cond holds; fails after timeoutMs. */
	public static void waitFor(Callable<Boolean> cond, long timeoutMs) throws Exception {
		// The condition is checked after each idle, so one already true returns without sleeping;
		// an exception thrown by the condition ends the wait.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives background threads time to post their results to the main
			// looper.
			Thread.sleep(20);
		}
	}

	/** Waits for a dialog with the given message to be shown, and returns it. */
	public static AlertDialog waitForNotice(final String message, long timeoutMs) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a missing message into the text "null", which never equals
				// a real message.
				return d != null && d.isShowing() && message.equals(String.valueOf(
						org.robolectric.Shadows.shadowOf(d).getMessage()));
			}
		}, timeoutMs);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Signs ani in, syncs the categories as the splash does and opens the dashboard's Shop tab with its books. */
	public static ActivityController<Act_Dashboard> openShop() throws Exception {
		serve();
		signIn("ani@example.com");
		// Syncing the categories before the dashboard exists means the shop finds them in the
		// database instead of waiting for the sync broadcast.
		WebServiceHandler.getBookCategory(new DatabaseHelper(RuntimeEnvironment.getApplication()));
		ActivityController<Act_Dashboard> dashboard = Robolectric.buildActivity(Act_Dashboard.class).setup();
		final Act_Dashboard dash = dashboard.get();
		dash.mTabHost.setCurrentTab(2);
		// The shop fragment is null until the tab's transaction runs, so the condition checks it
		// before reading its grid.
		waitFor(() -> shop(dash) != null && ((GridView) shop(dash).getView().findViewById(R.id.gv_book)).getAdapter() != null, 10000);
		return dashboard;
	}

	/** The Shop tab's fragment. */
	public static Fragment shop(Act_Dashboard dash) {
		return dash.getSupportFragmentManager().findFragmentById(R.id.tab_3);
	}

	/** Taps a book of a shop grid and returns its detail once the status check has set the price button. */
	public static Fragment openBook(Act_Dashboard dash, GridView grid, int position) throws Exception {
		// The position doubles as the item id; the child at that position must already be laid
		// out, or null is passed as the view.
		grid.performItemClick(grid.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
		Fragment detail = shop(dash).getChildFragmentManager().findFragmentById(R.id.shop_fragment_child_container);
		final Button price = (Button) detail.getView().findViewById(R.id.buttonprice);
		// The price button reads "Price" until the detail's status check answers, so a change in
		// its text marks that answer.
		waitFor(() -> !"Price".equals(price.getText().toString()), 10000);
		return detail;
	}

	/** The title the action bar shows. */
	public static String pageTitle(Act_Dashboard dash) {
		return ((TextView) dash.getSupportActionBar().getCustomView().findViewById(R.id.page_title)).getText().toString();
	}
}
