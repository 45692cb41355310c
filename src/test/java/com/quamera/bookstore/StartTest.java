/*
 * Robolectric tests of start-up routing and of the splash screen's background work, run against
 * the local web service. A first run with reset prefs lands on the main page; with a stored
 * session the splash goes to the dashboard, and after a logout flag to the login page. The second
 * test also checks that the splash syncs categories into the database, clears the sync flag and
 * moves downloaded books from the old folder to the new one.
 */
package com.quamera.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.utility.Util;

import host.Launcher;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunLandsOnMainPageWithRegisterAndLogin() throws Exception {
		WebService.start();
		// Reset clears the service to its seed state; no prefs are written, so the splash sees a
		// first run.
		WebService.reset();
		Activity screen = Launcher.start(Act_SplashScreen.class);
		assertEquals(Act_MainPage.class, screen.getClass());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.main_page_btnRegister).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.main_page_btnLogin).getVisibility());
	}

	/** categories synced, sync flag cleared by the manifest receiver, old books moved, routing by session. */
	@Test
	public void startSyncsCategoriesMovesBooksAndRoutesBySession() throws Exception {
		TestSupport.serve();
		final Context ctx = RuntimeEnvironment.getApplication();
		String sd = Environment.getExternalStorageDirectory().toString();
		// Both book folders are pointed inside Robolectric's external storage, so the move works
		// on sandbox files.
		Configuration.OLD_SD_CARD_BOOK_PATH = sd + "/quamera/download_books/";
		Configuration.SD_CARD_BOOK_PATH = sd + "/Android/data/com.quamera.bookstore/download_books/";
		// A small file at the old location that the splash should move to the same relative path
		// under the new folder.
		final File old = new File(Configuration.OLD_SD_CARD_BOOK_PATH + "1/1.pdf");
		old.getParentFile().mkdirs();
		FileWriter w = new FileWriter(old);
		w.write("%PDF");
		w.close();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("isFirst", false)
				.putString("logout", "no").putInt("UID", 1).commit();
		assertEquals(Act_Dashboard.class.getName(), routeFromSplash().getComponent().getClassName());
		assertEquals(1, Configuration.UID);
		// The sync and the move finish in the background, so the test polls for both instead of
		// asserting right after routing.
		TestSupport.waitFor(() -> !Util.getSyncCategoryStatus(ctx) && !old.exists(), 5000);
		DatabaseHelper db = new DatabaseHelper(ctx);
		assertEquals(3, db.getDaoRuntime_Table_Category().countOf());
		assertEquals("Business", db.getDaoRuntime_Table_Category().queryForId(2).title);
		assertEquals(22, db.getDaoRuntime_Table_SubCategory().queryForEq("parentId", 2).get(1).id);
		assertEquals(6, db.getDaoRuntime_Table_SubCategory().countOf());
		assertTrue(new File(Configuration.SD_CARD_BOOK_PATH + "1/1.pdf").exists());

		// Only the logout flag changes; the UID stays, yet the splash must send the user to login.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("logout", "yes").commit();
		assertEquals(Act_LoginPage.class.getName(), routeFromSplash().getComponent().getClassName());
	}

	/**
	 * Builds a fresh splash, waits up to 20 seconds for the activity it starts next, and checks
	 * that the splash finishes itself.
	 */
	private static Intent routeFromSplash() throws Exception {
		Activity splash = Robolectric.buildActivity(Act_SplashScreen.class).setup().get();
		Intent next = Launcher.nextStarted(splash, 20000);
		assertTrue(splash.isFinishing());
		return next;
	}
}
