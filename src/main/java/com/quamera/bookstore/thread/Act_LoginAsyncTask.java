/*
 * AsyncTask for signing in. The login page sets email, password, act and ctx, then executes with
 * the email and password as arguments. doInBackground calls WebServiceHandler.Login with the
 * page's helper and, after a failure, checks connectivity so the notice can tell a missing
 * connection from wrong credentials. On success, the session values that Login left in
 * Configuration are written to the default preferences before the dashboard starts and the login
 * page finishes.
 */
package com.quamera.bookstore.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.quamera.bookstore.Act_Dashboard;
import com.quamera.bookstore.Act_LoginPage;
import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

/**
 * Signs in with email and password. On success the session is stored in the default preferences
 * and the dashboard opens; otherwise a notice tells why.
 */
public class Act_LoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
	/**
	 * These fields are what gets stored on success; the params carry the pair sent to the server.
	 */
	public String email;
	public String password;
	public Act_LoginPage act;
	public Context ctx;
	private ProgressDialog loading;
	/** the sign in failed for want of a connection */
	private boolean offline;

	@Override
	protected void onPreExecute() {
		loading = ProgressDialog.show(act, "Sign In", "Please Wait...");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean success = WebServiceHandler.Login(act.helper, params[0], params[1]);
		// Connectivity is checked only after a failure, on the background thread; while a network
		// is connected, any failure gets the credentials notice.
		offline = !success && !isOnline();
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		loading.dismiss();
		if (result) {
			// Login has set the session's values in Configuration.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			// The markers and session values are queued on one editor, so the single commit below
			// writes them together.
			editor.putString("logout", "no");
			editor.putBoolean("isFirst", false);
			editor.putString("email", email);
			editor.putString("password", password);
			editor.putString("accessToken", Configuration.AccessToken);
			editor.putInt("UID", Configuration.UID);
			editor.putString("pdfPass", Configuration.PDFPassword);
			// commit writes synchronously before the dashboard starts, so the new values can be
			// read at once.
			editor.commit();

			act.startActivity(new Intent(act, Act_Dashboard.class));
			// finish removes the login page, so pressing back from the dashboard does not return
			// to it.
			act.finish();
		} else if (offline) {
			Util.showNotice(act, "Failed connect to server, please check your internet connection!!");
		} else {
			Util.showNotice(act, "Sign in failed. Please check your email and password and try again.");
		}
	}

	private boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A null from getActiveNetworkInfo means no active network, so the result is false.
		return info != null && info.isConnected();
	}
}
