package com.quamera.bookstore;

import android.os.Environment;
import android.view.Display;

import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.database.Table_Category;
import com.quamera.bookstore.network.WebServiceHandler;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class Configuration {
	public static final String productionURL = "https://ebookstore.example/";
	public static final String developmentURL = "http://10.10.10.211:3000/";

	/**
	 * baseURL and forgetPassURL are built from this value when the class loads.
	 */
	public static final String baseServerURL = productionURL;
	public static final String baseURL = baseServerURL + "api/web_services/";

	public static final String forgetPassURL = baseServerURL
			+ "users/password/new";

	public static Thread refreshThread;
	public static volatile boolean refreshThreadRun = true;
	public static int PAYMENT_REQUEST_CODE = 391;
	public static int UID = 8;
	public static String UserName;
	public static String AccessToken;
	public static String AppMode;
	public static String Email = null;
	public static String PDFPassword;
	public static String paypalAccessToken;
	public static String paypalTokenType;

	public static Table_Book selectedBook;
	public static int screenWidth, screenHeight;

	public static String test = "test";

	public static String paypalURL = "https://api.sandbox.paypal.com";

	/**********
	 * FLAGS *
	 **********/
	public static boolean bool;

	public static void init(Display display) {
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}

	/**
	 * Refreshes categories and book lists, then fetches books for each stored category. After that
	 * it sleeps 1000*60*60 = 3,600,000 ms (one hour) and repeats.
	 */
	public static void syncronize(final DatabaseHelper dbHelper) {
		refreshThreadRun = true;
		refreshThread = new Thread() {
			public void run() {
				// The flag is checked at the top of the loop; terminate() also interrupts the sleep,
				// which ends this thread.
				while (refreshThreadRun) {

					// update all book listing, and all subs listing
					bool = WebServiceHandler.getBookCategory(dbHelper);
					// bool keeps only the result of the most recent call.
					bool = WebServiceHandler.getBookList(dbHelper);
					bool = WebServiceHandler.getBookWithoutTransaction(dbHelper);

					// loop book category, to get book listing for each
					// category_id
					RuntimeExceptionDao<Table_Category, Integer> tableCategory = dbHelper
							.getDaoRuntime_Table_Category();
					// Categories are read after getBookCategory ran, so the per-category fetch
					// uses the freshly stored list.
					List<Table_Category> cat = tableCategory.queryForAll();
					for (Table_Category category : cat) {
						bool = WebServiceHandler.getBookListByCategory(dbHelper,
								category.id);
					}

					try {
						sleep(1000 * 60 * 60);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		refreshThread.start();
	}

	/**
	 * Clears session values and stops the refresh loop. syncronize() sets refreshThreadRun back
	 * to true.
	 */
	public static void terminate() {
		refreshThreadRun = false;
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		UID = -1;
		UserName = "";
		AccessToken = "";
		UserName = "";
		PDFPassword = "";
		AppMode = "";
	}

	/**********************
	 * PATH SD CARD BOOKS *
	 **********************/
	private static String APP_SDCARD_FOLDER = "Android/data/com.quamera.bookstore";
	/**
	 * These paths use the external storage directory as it was when the class loaded.
	 */
	public static String SD_CARD_SLIDERS_PATH = Environment
			.getExternalStorageDirectory().toString() + "/quamera/sliders/";
	// path to old folder sdcard book
	public static String OLD_SD_CARD_BOOK_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/" + "quamera/download_books/";
	// path to book new sdCard Path
	public static String SD_CARD_BOOK_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/"
			+ APP_SDCARD_FOLDER + "/download_books/";
	// Internal storage cache path
	public static String INTERNAL_STORAGE_BOOK_PATH = Environment
			.getDataDirectory().toString() + "/data/com.quamera.bookstore/" + "quamera/download_books/";

	public static byte[] buf;
}
