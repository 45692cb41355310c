/*
 * Drives the account screens under Robolectric after TestSupport.serve: the main page buttons,
 * registration with its form checks and terms screen, login and the stored session, password reset
 * and change, sign-out, and the user status check. Each test builds real activities, types into
 * their fields and clicks, then reads the latest AlertDialog or the next started activity. The
 * click helpers idle the main looper so posted UI work has run before the asserts, while work on
 * other threads is awaited with TestSupport.waitFor or waitForNotice under a timeout.
 */
package com.quamera.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.database.Table_User;
import com.quamera.bookstore.interfaces.SetOnCheckStatus;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.thread.CheckUserStatusTask;

import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Context ctx;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		TestSupport.serve();
		ctx = RuntimeEnvironment.getApplication();
		// The app keeps its session in the default shared preferences, so the tests seed and check
		// it here.
		pref = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/** Register and Login open their screens; after a sign-out Register and the image are hidden. */
	@Test
	public void mainPageOpensRegisterAndLoginAndHidesRegisterAfterSignOut() throws Exception {
		// A fresh main page is built before each click, because each click starts another screen.
		Activity main = Robolectric.buildActivity(Act_MainPage.class).setup().get();
		main.findViewById(R.id.main_page_btnRegister).performClick();
		assertEquals(Act_RegisterPage.class.getName(), next(main));
		main = Robolectric.buildActivity(Act_MainPage.class).setup().get();
		main.findViewById(R.id.main_page_btnLogin).performClick();
		assertEquals(Act_LoginPage.class.getName(), next(main));
		// The flag is written before the activity is built, since the page sets these visibilities
		// during setup.
		pref.edit().putString("logout", "yes").commit();
		main = Robolectric.buildActivity(Act_MainPage.class).setup().get();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_page_btnRegister).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView2).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_page_btnLogin).getVisibility());
	}

	/** form checks in order, terms accepted on their screen, server accepts then refuses a taken email; the new user signs in. */
	@Test
	public void registerChecksFormAcceptsTermsAndRegistersOnce() throws Exception {
		Activity reg = Robolectric.buildActivity(Act_RegisterPage.class).setup().get();
		click(reg, R.id.register_page_btnRegister);
		// The expected message starts with a space, and the equality check keeps it.
		assertEquals(" There is a blank field on your registration form. Please make sure you have filled in all fields and try again.", notice());
		// Each following click fixes one field and expects the next message, so the order of
		// checks is tested: blank field, then email, then password match, then terms.
		type(reg, R.id.register_page_txtName, "Budi");
		type(reg, R.id.register_page_txtEmail, "budi@example");
		type(reg, R.id.register_page_txtPassword, "budi1234");
		type(reg, R.id.register_page_txtVerifyPassword, "budi1235");
		click(reg, R.id.register_page_btnRegister);
		assertTrue(notice().startsWith("The Email you entered is invalid."));
		type(reg, R.id.register_page_txtEmail, "budi@example.com");
		click(reg, R.id.register_page_btnRegister);
		assertTrue(notice().startsWith("The Password you entered is mismatched."));
		type(reg, R.id.register_page_txtVerifyPassword, "budi1234");
		click(reg, R.id.register_page_btnRegister);
		assertEquals("You must accept term of service to continue registration", notice());

		// The terms link starts the terms screen. The test builds that screen from the intent,
		// accepts, and then hands its result back itself, because Robolectric does not pass
		// results between activities on its own.
		click(reg, R.id.textTerms);
		Intent forTerms = shadowOf(reg).getNextStartedActivity();
		Activity terms = Robolectric.buildActivity(Act_TermofService.class, forTerms).setup().get();
		click(terms, R.id.term_of_service_btnAccept);
		assertTrue(terms.isFinishing());
		shadowOf(reg).receiveResult(forTerms, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
		assertTrue(((CheckBox) reg.findViewById(R.id.chkRegisterTermAndCondition)).isChecked());

		click(reg, R.id.register_page_btnRegister);
		// Registration answers from the background, so the success dialog is awaited, and its OK
		// leads to the login page and finishes the register page.
		ok(TestSupport.waitForNotice("Registration successful. Please sign in with budi@example.com.", 10000));
		assertEquals(Act_LoginPage.class.getName(), next(reg));
		assertTrue(reg.isFinishing());

		// This email signs in with TestSupport.PASSWORD in the login test, so it is already
		// registered, and a form that is valid in every field is still refused.
		Activity again = Robolectric.buildActivity(Act_RegisterPage.class).setup().get();
		type(again, R.id.register_page_txtName, "Ani");
		type(again, R.id.register_page_txtEmail, "ani@example.com");
		type(again, R.id.register_page_txtPassword, "budi1234");
		type(again, R.id.register_page_txtVerifyPassword, "budi1234");
		((CheckBox) again.findViewById(R.id.chkRegisterTermAndCondition)).setChecked(true);
		click(again, R.id.register_page_btnRegister);
		TestSupport.waitForNotice("Email has already been taken", 10000);

		// The account made above can sign in at once and reaches the dashboard.
		Activity login = signInThroughScreen("budi@example.com", "budi1234");
		assertEquals(Act_Dashboard.class.getName(), next(login));
	}

	/** blank check, wrong password refused, good password stores the session; forgot password. */
	@Test
	public void loginChecksStoresSessionAndResetsPassword() throws Exception {
		Activity login = Robolectric.buildActivity(Act_LoginPage.class).setup().get();
		// The blank check is asserted without waiting, so it runs before any background work.
		click(login, R.id.login_page_btnLogin);
		assertEquals("Password and email can't be blank", notice());
		type(login, R.id.login_page_txtEmail, "ani@example.com");
		type(login, R.id.login_page_txtPassword, "wrong");
		click(login, R.id.login_page_btnLogin);
		TestSupport.waitForNotice("Sign in failed. Please check your email and password and try again.", 10000);
		assertFalse(pref.contains("accessToken"));

		type(login, R.id.login_page_txtPassword, TestSupport.PASSWORD);
		click(login, R.id.login_page_btnLogin);
		assertEquals(Act_Dashboard.class.getName(), next(login));
		// User row 1 is the signed-in user, and its access token must equal the stored
		// accessToken. LibraryTest later expects pdfPass as the PDF reader's password.
		Table_User user = new DatabaseHelper(ctx).getDaoRuntime_Table_User().queryForId(1);
		assertEquals("no", pref.getString("logout", null));
		assertFalse(pref.getBoolean("isFirst", true));
		assertEquals("ani@example.com", pref.getString("email", null));
		assertEquals(TestSupport.PASSWORD, pref.getString("password", null));
		assertEquals(user.access_token, pref.getString("accessToken", null));
		assertEquals(1, pref.getInt("UID", -1));
		assertEquals("pdfpass-ani", pref.getString("pdfPass", null));

		click(login, R.id.login_page_txtForgetPassword);
		// Launcher.launch turns the forgot-password intent into a running activity whose fields
		// can be used.
		Activity reset = Launcher.launch(shadowOf(login).getNextStartedActivity());
		click(reset, R.id.reset_password_btnSend);
		assertEquals("Email can't be blank", notice());
		type(reset, R.id.reset_password_txtEmail, "ani@example.com");
		click(reset, R.id.reset_password_btnSend);
		TestSupport.waitForNotice("Instructions to reset your password have been sent to ani@example.com.", 10000);
	}

	/** Setting -> Account Settings: blank, mismatch and wrong old password refused; then only the new password signs in. */
	@Test
	public void changePasswordChecksAndChanges() throws Exception {
		TestSupport.signIn("ani@example.com");
		Fragment setting = settingTab();
		ListView list = (ListView) setting.getView().findViewById(R.id.listView1);
		// The Account Settings row is picked by its text, and the idle lets the fragment
		// transaction run so the child fragment exists.
		shadowOf(list).clickFirstItemContainingText("Account Settings");
		ShadowLooper.idleMainLooper();
		// The account screen sits in the setting fragment's child fragment manager under
		// R.id.setting, not in the activity's manager.
		View account = setting.getChildFragmentManager().findFragmentById(R.id.setting).getView();
		click(account, R.id.change_password_page_btn_cp);
		// Expected order: blank field, then the new and confirm passwords mismatching, then the
		// server refusing a wrong old password, then success.
		assertTrue(notice().startsWith(" There is a blank field"));
		type(account, R.id.change_password_page_old_password, "wrong");
		type(account, R.id.change_password_page_new_password, "newpass1");
		type(account, R.id.change_password_page_password, "newpass2");
		click(account, R.id.change_password_page_btn_cp);
		assertEquals("New Password and confirm password not match", notice());
		type(account, R.id.change_password_page_password, "newpass1");
		click(account, R.id.change_password_page_btn_cp);
		TestSupport.waitForNotice("Change password failed. Please check your old password and try again.", 10000);
		type(account, R.id.change_password_page_old_password, TestSupport.PASSWORD);
		click(account, R.id.change_password_page_btn_cp);
		TestSupport.waitForNotice("Your password has been changed", 10000);
		// After the change the stored password follows the new one. The two direct Login calls run
		// on the test thread and show that only the new password signs in.
		assertEquals("newpass1", pref.getString("password", null));
		DatabaseHelper helper = new DatabaseHelper(ctx);
		assertFalse(WebServiceHandler.Login(helper, "ani@example.com", TestSupport.PASSWORD));
		assertTrue(WebServiceHandler.Login(helper, "ani@example.com", "newpass1"));
	}

	/** Setting -> Sign Out -> Proceed clears the session, the download flags and files, and opens login. */
	@Test
	public void signOutClearsSessionAndDownloads() throws Exception {
		TestSupport.signIn("ani@example.com");
		// Points the book folder at external storage, where sign-out is expected to delete the
		// files created below.
		Configuration.SD_CARD_BOOK_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.quamera.bookstore/download_books/";
		DatabaseHelper helper = new DatabaseHelper(ctx);
		// The files are held in a final array so the waitFor lambda at the end can read them.
		final File[] files = new File[2];
		for (int id = 1; id <= 2; id++) {
			Table_Book book = new Table_Book();
			book.id = id;
			book.title = "Book " + id;
			// Book 1 is marked as a downloaded PDF and book 2 as a downloaded EPUB, with files
			// laid out as <folder><id>/<id>.<ext>; for example, book 2 is at
			// download_books/2/2.epub.
			book.is_downloaded = id == 1;
			book.is_downloaded_epub = id == 2;
			helper.getDaoRuntime_Table_Book().create(book);
			files[id - 1] = new File(Configuration.SD_CARD_BOOK_PATH + id + "/" + id + (id == 1 ? ".pdf" : ".epub"));
			files[id - 1].getParentFile().mkdirs();
			files[id - 1].createNewFile();
		}
		Fragment setting = settingTab();
		shadowOf((ListView) setting.getView().findViewById(R.id.listView1)).clickFirstItemContainingText("Sign Out");
		ShadowLooper.idleMainLooper();
		// Sign Out asks first, and the positive button is Proceed.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Act_LoginPage.class.getName(), next(setting.getActivity()));
		assertTrue(setting.getActivity().isFinishing());
		assertEquals("yes", pref.getString("logout", null));
		for (int id = 1; id <= 2; id++) {
			Table_Book book = helper.getDaoRuntime_Table_Book().queryForId(id);
			assertFalse(book.is_downloaded || book.is_downloaded_epub);
		}
		// The files are gone only some time after the screen has moved on, so the test waits up to
		// 5 s for both.
		TestSupport.waitFor(() -> !files[0].exists() && !files[1].exists(), 5000);
		// Sets the refresh flag to true again, so the next test does not start with whatever
		// sign-out left.
		Configuration.refreshThreadRun = true;
	}

	/** an active user goes on; deactive and suspend show their message, whose OK signs out. */
	@Test
	public void userStatusLetsActiveOnAndSignsOthersOut() throws Exception {
		// A one-element array lets the anonymous callback set a flag that the test can poll.
		final boolean[] active = {false};
		checkStatus("ani@example.com", active);
		TestSupport.waitFor(() -> active[0], 10000);
		// Each pair holds an account and the userStatus value that its check should store.
		String[][] others = {{"dedi@example.com", "deactive"}, {"susi@example.com", "suspend"}};
		int[] messages = {R.string.deactive_message, R.string.suspend_message};
		for (int i = 0; i < 2; i++) {
			active[0] = false;
			Activity host = checkStatus(others[i][0], active);
			// Pressing OK on the status message signs out: userStatus is stored, logout becomes
			// yes, and the login page opens.
			ok(TestSupport.waitForNotice(ctx.getString(messages[i]), 10000));
			assertFalse(active[0]);
			assertEquals(others[i][1], pref.getString("userStatus", null));
			assertEquals(Act_LoginPage.class.getName(), next(host));
			assertEquals("yes", pref.getString("logout", null));
		}
		Configuration.refreshThreadRun = true;
	}

	/**
	 * Signs in the given account, then runs CheckUserStatusTask in a bare host activity; an active
	 * user reaches onUserActive.
	 */
	private Activity checkStatus(String email, final boolean[] active) {
		TestSupport.signIn(email);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CheckUserStatusTask task = new CheckUserStatusTask(host, null, "url");
		task.setOnCheckStatus(new SetOnCheckStatus() {
			public void onUserActive() {
				active[0] = true;
			}
		});
		// UID and AccessToken are read from Configuration after signIn has run.
		task.execute(String.valueOf(Configuration.UID), Configuration.AccessToken);
		return host;
	}

	private Activity signInThroughScreen(String email, String password) {
		Activity login = Robolectric.buildActivity(Act_LoginPage.class).setup().get();
		type(login, R.id.login_page_txtEmail, email);
		type(login, R.id.login_page_txtPassword, password);
		click(login, R.id.login_page_btnLogin);
		return login;
	}

	private Fragment settingTab() {
		// BackgroundTest clears this field before the dashboard starts its refresh; here an
		// unstarted thread fills it, so the dashboard finds one already set.
		Configuration.refreshThread = new Thread();
		Act_Dashboard dash = Robolectric.buildActivity(Act_Dashboard.class).setup().get();
		// Index 3 is the fourth tab, whose fragment sits in R.id.tab_4.
		dash.mTabHost.setCurrentTab(3);
		ShadowLooper.idleMainLooper();
		return dash.getSupportFragmentManager().findFragmentById(R.id.tab_4);
	}

	private static String next(Activity from) throws Exception {
		// Waits up to 10 s for the next started activity, since some screens start the next one
		// from background work.
		return Launcher.nextStarted(from, 10000).getComponent().getClassName();
	}

	private static void ok(AlertDialog dialog) {
		// Presses OK and runs whatever the press posted to the main thread.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String notice() {
		// Reads the latest dialog, so a check made when no new dialog has appeared would see the
		// older message.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void type(View v, int id, String text) {
		((TextView) v.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}
}
