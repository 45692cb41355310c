/*
 * Robolectric tests that drive the dashboard's Shop tab as a user would: tap a view, idle the main
 * looper so posted fragment transactions and callbacks run, then assert on titles, grids and
 * toasts. Each test sets the field dash from an ActivityController, usually through
 * TestSupport.openShop, which seeds the web service, signs in and syncs categories first. The
 * helpers look up the shop fragment and its child again on every call, because recreating the
 * activity replaces both. Grid contents and label rows are joined into comma-separated strings, so
 * a whole list is checked with one equality.
 */
package com.quamera.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quamera.bookstore.adapter.BookGridAdapter;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.fragments.Act_ShopFragment;
import com.quamera.bookstore.gui.CustomScrollView;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Toast text expected once a pull asks for more books and none are left.
	 */
	private static final String ALL_LOADED = "All Book Data Has Been Loaded..";
	/**
	 * Reassigned after each recreate; views taken from an older instance would be stale.
	 */
	private Act_Dashboard dash;

	private View shop() {
		return TestSupport.shop(dash).getView();
	}

	/**
	 * Top fragment of the shop's child container; this throws if no category, subcategory or
	 * detail page is showing, because findFragmentById then gives null.
	 */
	private View child() {
		return TestSupport.shop(dash).getChildFragmentManager().findFragmentById(R.id.shop_fragment_child_container).getView();
	}

	private static GridView grid(View screen) {
		return (GridView) screen.findViewById(R.id.gv_book);
	}

	/**
	 * Joins the ids of the adapter's books, for example "1,2,3,5,7,9"; the adapter must be set, so
	 * callers wait for it first.
	 */
	private static String books(GridView grid) {
		StringBuilder ids = new StringBuilder();
		for (Table_Book book : ((BookGridAdapter) grid.getAdapter()).getData()) {
			ids.append(ids.length() > 0 ? "," : "").append(book.id);
		}
		return ids.toString();
	}

	/**
	 * Every child of the group must be a TextView; the three categories give
	 * "Business,Children,Fiction".
	 */
	private static String texts(View screen, int list) {
		ViewGroup group = (ViewGroup) screen.findViewById(list);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.append(i > 0 ? "," : "").append(((TextView) group.getChildAt(i)).getText());
		}
		return texts.toString();
	}

	/**
	 * performClick runs the listener at once; idling afterwards lets the fragment transaction it
	 * posts take effect before the next assertion.
	 */
	private static void tap(View screen, int list, int index) {
		((ViewGroup) screen.findViewById(list)).getChildAt(index).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Idling lets the tab change swap fragments and update the action bar title.
	 */
	private void tab(int index) {
		dash.mTabHost.setCurrentTab(index);
		ShadowLooper.idleMainLooper();
	}

	private void back() {
		dash.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	/** Drags the shop page up past its end, as a finger pulling for more books. */
	private void pullFromEnd() {
		// Scrolling to 100000 pins the inner view at its bottom, so the drag below counts as a
		// pull from the end rather than a scroll.
		CustomScrollView page = (CustomScrollView) shop().findViewById(R.id.shop);
		page.getRefreshableView().scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp; the finger goes down at y=400 and moves up in steps of
		// 20 to 0, twenty moves in all, before lifting.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 0; y -= 20) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	private void search(String query) {
		EditText box = (EditText) shop().findViewById(R.id.et_search_book);
		box.setText(query);
		// Fires the box's editor-action listener as the keyboard's search key would; the text is
		// set first because the listener reads it.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	// dashboard: tab titles, re-creation keeps the tab (also on Setting), Back walks the shop's stack
	@Test
	public void dashboardTabsKeepStateAndBackWalksShopStack() throws Exception {
		ActivityController<Act_Dashboard> controller = TestSupport.openShop();
		dash = controller.get();
		String[] titles = {"My Library", "Download", "Shop", "Setting"};
		// The loop ends on Setting (index 3), which the recreate below must keep.
		for (int i = 0; i < titles.length; i++) {
			tab(i);
			assertEquals(titles[i], TestSupport.pageTitle(dash));
		}
		dash = controller.recreate().get();
		ShadowLooper.idleMainLooper();
		assertEquals(3, dash.mTabHost.getCurrentTab());
		assertEquals("Setting", TestSupport.pageTitle(dash));

		tab(2);
		// Categories arrive asynchronously; index 2 is Fiction once all three rows exist.
		TestSupport.waitFor(() -> ((ViewGroup) shop().findViewById(R.id.LinearShop)).getChildCount() == 3, 10000);
		tap(shop(), R.id.LinearShop, 2);
		assertEquals("Fiction", TestSupport.pageTitle(dash));
		// Recreating with a category page open checks that the tab and the shop's child page both
		// come back.
		dash = controller.recreate().get();
		ShadowLooper.idleMainLooper();
		assertEquals(2, dash.mTabHost.getCurrentTab());
		assertEquals("Fiction", TestSupport.pageTitle(dash));
		tab(3);
		// Pausing and resuming on another tab must not disturb the Shop tab's open category page.
		controller.pause().resume();
		assertEquals("Setting", TestSupport.pageTitle(dash));
		tab(2);
		assertEquals("Fiction", TestSupport.pageTitle(dash));

		tap(child(), R.id.LinearShop, 0);
		assertEquals("Fiction | Novel", TestSupport.pageTitle(dash));
		final GridView novels = grid(child());
		TestSupport.waitFor(() -> novels.getAdapter() != null, 10000);
		TestSupport.openBook(dash, novels, 0);
		assertEquals("Shop - Detail", TestSupport.pageTitle(dash));
		// Each Back pops one level: detail, then subcategory, then category; only with the child
		// container empty does Back reach the activity and finish it.
		back();
		assertEquals("Fiction | Novel", TestSupport.pageTitle(dash));
		back();
		assertEquals("Fiction", TestSupport.pageTitle(dash));
		back();
		assertEquals("Shop", TestSupport.pageTitle(dash));
		assertNull(TestSupport.shop(dash).getChildFragmentManager().findFragmentById(R.id.shop_fragment_child_container));
		assertFalse(dash.isFinishing());
		back();
		assertTrue(dash.isFinishing());
	}

	// shop home: slider, categories, section labels, default section, pull for the next page, label switch
	@Test
	public void shopHomeShowsSectionsAndLoadsMore() throws Exception {
		dash = TestSupport.openShop().get();
		final ViewPager slider = (ViewPager) shop().findViewById(R.id.imageswitcher);
		// The slider and the category rows load separately, so both are awaited before asserting
		// either.
		TestSupport.waitFor(() -> slider.getAdapter() != null && ((ViewGroup) shop().findViewById(R.id.LinearShop)).getChildCount() == 3, 10000);
		assertEquals(3, slider.getAdapter().getCount());
		assertEquals("Business,Children,Fiction", texts(shop(), R.id.LinearShop));
		assertEquals("New Release,Best Seller,Promotion", texts(shop(), R.id.Linearsectionbook));
		ViewGroup labels = (ViewGroup) shop().findViewById(R.id.Linearsectionbook);
		assertTrue(labels.getChildAt(0).isSelected());
		final GridView grid = grid(shop());
		// New Release is selected by default, and its first page holds these six books.
		assertEquals("1,2,3,5,7,9", books(grid));

		pullFromEnd();
		// The first pull appends 11 and 12 to the existing list rather than replacing it; the
		// second pull finds nothing more and only shows the toast.
		TestSupport.waitFor(() -> books(grid).equals("1,2,3,5,7,9,11,12"), 10000);
		pullFromEnd();
		TestSupport.waitFor(() -> ALL_LOADED.equals(ShadowToast.getTextOfLatestToast()), 10000);

		tap(shop(), R.id.Linearsectionbook, 1);
		// Switching to Best Seller replaces the grid with that section's books, and the selection
		// moves to the tapped label.
		TestSupport.waitFor(() -> books(grid).equals("2,4,5,8,11"), 10000);
		assertTrue(labels.getChildAt(1).isSelected());
		assertFalse(labels.getChildAt(0).isSelected());
	}

	// categories synced after the shop opened are read from the database once the sync ends
	@Test
	public void shopShowsCategoriesSyncedAfterItOpened() throws Exception {
		TestSupport.serve();
		TestSupport.signIn("ani@example.com");
		Context app = RuntimeEnvironment.getApplication();
		// Marking the category sync as running makes the shop show its progress bar instead of
		// category rows.
		Util.setSyncCategoryStatus(app, true);
		// the hourly refresh already runs in this process, so only the sync below stores categories
		Configuration.refreshThreadRun = true;
		Configuration.refreshThread = new Thread();
		// Built without openShop, so no categories are in the database when the Shop tab opens.
		dash = Robolectric.buildActivity(Act_Dashboard.class).setup().get();
		tab(2);
		assertEquals(View.VISIBLE, shop().findViewById(R.id.progress_sync_category).getVisibility());
		// Stores the categories first; the broadcast after it tells the open shop to read them
		// from the database and hide the progress bar.
		WebServiceHandler.getBookCategory(new DatabaseHelper(app));
		app.sendBroadcast(new Intent("com.quamera.bookstore.sync"));
		TestSupport.waitFor(() -> ((ViewGroup) shop().findViewById(R.id.LinearShop)).getChildCount() == 3, 10000);
		assertEquals(View.GONE, shop().findViewById(R.id.progress_sync_category).getVisibility());
	}

	// a slider that arrives after the shop page is gone starts no timer
	@Test
	public void sliderArrivingAfterShopClosedStartsNoTimer() throws Exception {
		TestSupport.serve();
		TestSupport.signIn("ani@example.com");
		ActivityController<Act_Dashboard> controller = Robolectric.buildActivity(Act_Dashboard.class).setup();
		dash = controller.get();
		dash.mTabHost.setCurrentTab(2);
		// Runs the tab's fragment transaction now so the shop fragment exists before the activity
		// is destroyed.
		dash.getSupportFragmentManager().executePendingTransactions();
		Act_ShopFragment shop = (Act_ShopFragment) TestSupport.shop(dash);
		controller.pause().stop().destroy();
		final boolean[] queuedAfterSlider = {false};
		// AsyncTask.execute runs tasks one at a time in order, so this empty task finishes only
		// after tasks queued before it; its flag marks when earlier results have reached the main
		// thread.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				queuedAfterSlider[0] = true;
			}
		}.execute();
		TestSupport.waitFor(() -> queuedAfterSlider[0], 10000);
		assertNull(shop.timer);
	}

	// search: more than 3 characters searches; a match fills the grid, no match shows the error
	@Test
	public void searchNeedsMoreThanThreeCharacters() throws Exception {
		dash = TestSupport.openShop().get();
		final GridView grid = grid(shop());
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		search("sea");
		// The same latest dialog means a three-character query opened no dialog, and the grid
		// keeps its books.
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertEquals("1,2,3,5,7,9", books(grid));

		search("kite");
		TestSupport.waitFor(() -> books(grid).equals("9"), 10000);
		// While search results show, pulling for more is disabled, so no page is appended to the
		// matches.
		assertEquals(PullToRefreshBase.Mode.DISABLED, ((CustomScrollView) shop().findViewById(R.id.shop)).getMode());

		search("zzzz");
		final TextView notFound = (TextView) shop().findViewById(R.id.tv_book_not_found);
		TestSupport.waitFor(() -> notFound.getVisibility() == View.VISIBLE, 10000);
		assertEquals("Not Book Found", notFound.getText().toString());
		// A query with no match removes the adapter, not just the rows; a later match sets it
		// again and hides the message.
		assertNull(grid.getAdapter());
		search("kite");
		TestSupport.waitFor(() -> grid.getAdapter() != null, 10000);
		assertEquals(View.GONE, notFound.getVisibility());
	}

	// category and subcategory: subcategories from the database, their books, load-more on scroll
	@Test
	public void categoryAndSubcategoryListBooks() throws Exception {
		dash = TestSupport.openShop().get();
		TestSupport.waitFor(() -> ((ViewGroup) shop().findViewById(R.id.LinearShop)).getChildCount() == 3, 10000);
		tap(shop(), R.id.LinearShop, 2);
		final View category = child();
		// Subcategory rows of Fiction, read from the database the category sync filled.
		assertEquals("Novel,Short Stories", texts(category, R.id.LinearShop));
		TestSupport.waitFor(() -> grid(category).getAdapter() != null, 10000);
		assertEquals("1,2,3,4", books(grid(category)));
		// Fiction's books fit on one page, so the first load-more attempt already reports that all
		// are loaded; the subcategory later adds a second toast.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1, 10000);
		assertEquals(ALL_LOADED, ShadowToast.getTextOfLatestToast());

		tap(category, R.id.LinearShop, 1);
		assertEquals("Fiction | Short Stories", TestSupport.pageTitle(dash));
		final View subcategory = child();
		TestSupport.waitFor(() -> grid(subcategory).getAdapter() != null, 10000);
		assertEquals("3,4", books(grid(subcategory)));
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2, 10000);
	}
}
