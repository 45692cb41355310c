/*
 * Shows a splash screen while two jobs run side by side. One is a background task that downloads
 * the category list and rebuilds the local category and subcategory tables. The other is a thread
 * that copies downloaded books from an old external-storage folder to a new one. Navigation waits
 * only for the copy: after it ends, the UI thread hides the migration view and starts a timer that
 * picks the next screen from saved preferences after _splashTime ms. The category sync ends on its
 * own and announces that with a broadcast.
 */
package com.quamera.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Category;
import com.quamera.bookstore.database.Table_SubCategory;
import com.quamera.bookstore.network.HTTPRequest;
import com.quamera.bookstore.utility.Util;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Act_SplashScreen extends Activity {

	protected int _splashTime = 3000;
	static final String baseURL = Configuration.baseURL;
	private final String MIGRATEBOOK = "migrate_book";
	private View migrationView;

	/**
	 * Marks the sync as running through Util.setSyncCategoryStatus, then calls syncCategory off
	 * the UI thread up to MAX_ATTEMPTS times.
	 */
	private class SyncCategory extends AsyncTask<String, Integer, Boolean> {
		private int MAX_ATTEMPTS = 3;
		private long startTime;
		private long endTime;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startTime = System.currentTimeMillis();
			Util.setSyncCategoryStatus(Act_SplashScreen.this, true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			// Stops at the first attempt that returns true; after three failures the result stays
			// false, and each failure is logged with its 1-based attempt number.
			for (int i = 0; i < MAX_ATTEMPTS; i++) {
				boolean status = syncCategory();
				if (status) {
					result = true;
					break;
				}
				Log.i("GRAMEDIANA", "Sync category attempts " + (i + 1)
						+ " Failed");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			endTime = System.currentTimeMillis();
			// Whole seconds by integer division, e.g. 4500 ms is logged as 4.
			long executionTime = (endTime - startTime) / 1000;
			Log.i("GRAMEDIANA", "sync category finish");
			Log.i("GRAMEDIANA", "execution time : " + executionTime
					+ " second");
			// Broadcasts whatever the result was, so listeners learn only that the sync ended.
			notifySync(true);
		}

	}

	/**
	 * Posts a request for categories 1 through 9999. It refills the tables only when the reply's
	 * success field equals 1 and dbHelper.resetTable() returns true. Any exception, including a
	 * reply without the expected fields, is caught and reported as false, so SyncCategory can try
	 * again.
	 */
	private boolean syncCategory() {
		DatabaseHelper dbHelper = new DatabaseHelper(Act_SplashScreen.this);
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("first", "1"));
		nameValuePairs.add(new BasicNameValuePair("last", "9999"));
		nameValuePairs.add(new BasicNameValuePair("type", "categories_request"));

		HTTPRequest http = new HTTPRequest();
		Log.i("GRAMEDIANA", nameValuePairs.toString());
		Log.i("GRAMEDIANA", baseURL + "data_categories");

		JSONObject result = http.getJSONFromUrl_POST(baseURL + "data_categories",
				nameValuePairs);

		try {
			int success = result.getInt("success");

			if (success == 1) {
				// The reset happens before any insert, so a failure partway through parsing leaves
				// the tables partly filled until a later attempt resets them again.
				if (dbHelper.resetTable()) {
					JSONArray categoryArray = result
							.getJSONArray("categories");

					final Dao<Table_Category, Integer> daoCat = dbHelper
							.getDao_Table_Category();
					final Dao<Table_SubCategory, Integer> daoSubCat = dbHelper
							.getDao_Table_SubCategory();

					final List<Table_Category> categoriesData = new ArrayList<Table_Category>();
					Table_Category dataCat;

					// performing get subcategories for each category
					for (int i = 0; i < categoryArray.length(); i++) {
						JSONObject category = categoryArray.getJSONObject(i);
						JSONArray subCategories = category
								.getJSONArray("subcategories");

						// performing insert subcategory data to database
						// subcategory table
						final List<Table_SubCategory> subCategoriesData = new ArrayList<Table_SubCategory>();
						Table_SubCategory dataSubCat;
						for (int j = 0; j < subCategories.length(); j++) {
							JSONObject subCategory = subCategories
									.getJSONObject(j);
							dataSubCat = new Table_SubCategory(subCategory
									.getInt("id"), subCategory
									.getString("title"),
									category.getInt("id"));
							subCategoriesData.add(dataSubCat);
						}
						// A category's subcategories are inserted in one batch as soon as that
						// category is parsed, while categories are collected and inserted together
						// after the loop.
						daoSubCat.callBatchTasks(new Callable<Void>() {
							public Void call() throws Exception {
								for (Table_SubCategory table_SubCategory : subCategoriesData) {
									daoSubCat.create(table_SubCategory);
								}
								return null;
							}
						});

						dataCat = new Table_Category(category
								.getInt("id"), category
								.getString("title"));
						categoriesData.add(dataCat);
					}
					daoCat.callBatchTasks(new Callable<Void>() {
						public Void call() throws Exception {
							for (Table_Category table_Category : categoriesData) {
								daoCat.create(table_Category);
							}
							return null;
						}
					});
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		migrationView = findViewById(R.id.migration_container);

		SyncCategory syncCategory = new SyncCategory();

		// executeOnExecutor exists from API 11; the thread pool lets this task run alongside other
		// AsyncTasks instead of waiting in the serial queue.
		if (Util.getSDKVersion() >= 11) {
			syncCategory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			syncCategory.execute();
		}

		// The copy runs off the UI thread because it does file work. The Handler on the main
		// looper brings the view change and the timer start back to the UI thread once it returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				migrateBookData();
				new Handler(Act_SplashScreen.this.getMainLooper())
						.post(new Runnable() {
							@Override
							public void run() {
								migrationView.setVisibility(View.GONE);
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										changeActivity();
									}
								}, _splashTime);
							}
						});
			}
		}).start();
	}

	private void notifySync(boolean status) {
		Intent intent = new Intent("MyCustomIntent");
		intent.putExtra("message", "Sync finished");
		// setAction replaces the action string given to the Intent constructor, so receivers must
		// listen for com.quamera.bookstore.sync.
		intent.setAction("com.quamera.bookstore.sync");
		sendBroadcast(intent);
	}

	/**
	 * A missing isFirst counts as true and leads to Act_MainPage. Otherwise a logout value of yes,
	 * which is also the default, leads to Act_LoginPage. Any other value opens Act_Dashboard after
	 * loading the saved access token and UID (-8 if absent) into Configuration.
	 */
	private void changeActivity() {
		Intent i = new Intent();

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String logout = pref.getString("logout", "yes");

		boolean isFirst = pref.getBoolean("isFirst", true);
		if (isFirst) {
			i.setClass(Act_SplashScreen.this, Act_MainPage.class);
			startActivity(i);
			finish();
		} else {
			if (logout.equals("yes")) {
				i.setClass(Act_SplashScreen.this, Act_LoginPage.class);
				startActivity(i);
				finish();
			} else {
				i.setClass(Act_SplashScreen.this, Act_Dashboard.class);
				Configuration.AccessToken = pref.getString("accessToken", null);
				Configuration.UID = pref.getInt("UID", -8);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Migrates only when the old folder exists and the migrate_book flag is not true. The flag
	 * stores the copy's outcome, so a failed copy leaves it false and the copy is tried again on
	 * the next launch.
	 */
	private void migrateBookData() {
		File sourceLocation = new File(Configuration.OLD_SD_CARD_BOOK_PATH);
		File targetLocation = new File(Configuration.SD_CARD_BOOK_PATH);
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Act_SplashScreen.this);
		final SharedPreferences.Editor editor = preferences.edit();
		Log.v("GRAMEDIANA", "sourceLocation: " + sourceLocation);
		Log.v("GRAMEDIANA", "targetLocation: " + targetLocation);
		// if old book path exists and preference not exists
		if (sourceLocation.exists()
				&& !preferences.getBoolean(MIGRATEBOOK, false)) {
			// migrating book to new path; the view may only be touched on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					migrationView.setVisibility(View.VISIBLE);
				}
			});
			boolean status;
			try {
				copyFolder(sourceLocation, targetLocation);
				status = true;
				Log.i("GRAMEDIANA", "Migrate Book Success");
			} catch (IOException e) {
				Log.i("GRAMEDIANA", "Migrate Book Failed");
				Log.i("GRAMEDIANA", e.getMessage().toString());
				e.printStackTrace();
				status = false;
			}

			editor.putBoolean(MIGRATEBOOK, status);
			editor.commit();
		}
	}

	/**
	 * Walks directories recursively, creating each missing target directory. Every regular file is
	 * copied through a 1024-byte buffer, and then its source path is passed to Util.deleteFiles.
	 */
	public void copyFolder(File src, File dest) throws IOException {
		if (src.isDirectory()) {
			// if directory not exists, create it
			if (!dest.exists()) {
				dest.mkdirs();
				Log.i("GRAMEDIANA",
						"Directory copied from " + src + "  to " + dest);
			}

			// list all the directory contents
			String files[] = src.list();

			for (String file : files) {
				// construct the src and dest file structure
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);
				// recursive copy
				copyFolder(srcFile, destFile);
			}
		} else {
			// if file, then copy it
			// Use bytes stream to support all file types
			if (!dest.exists()) {
				dest.createNewFile();
			}

			// try-with-resources closes both streams before the source is handed to
			// Util.deleteFiles below.
			try (InputStream in = new FileInputStream(src);
					FileOutputStream out = new FileOutputStream(dest)) {

				byte[] buffer = new byte[1024];

				int length;
				// copy the file content in bytes
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			}
			Util.deleteFiles(src.getPath());
			Log.i("GRAMEDIANA", "File copied from " + src + " to " + dest);
		}
	}

}
