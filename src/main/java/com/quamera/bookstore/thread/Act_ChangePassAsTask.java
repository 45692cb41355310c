/*
 * AsyncTask that changes the password. The caller sets act, oldPassword and newPassword, then
 * executes with the new password as the argument. A progress dialog is shown on the UI thread
 * before the call and dismissed afterwards, and the outcome is reported with a notice.
 */
package com.quamera.bookstore.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

/**
 * Changes the signed-in user's password on the server; on success the stored password follows.
 */
public class Act_ChangePassAsTask extends AsyncTask<String, Integer, Boolean> {
	/**
	 * These public fields must be set before execute, because onPreExecute already uses act.
	 */
	public String oldPassword;
	public String newPassword;
	public Activity act;
	private ProgressDialog loading;

	@Override
	protected void onPreExecute() {
		loading = ProgressDialog.show(act, "Change Password", "Please Wait...");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Configuration.Email is read when the task runs; params[0] is what the server receives as
		// the new password.
		return WebServiceHandler.ChangePassword(Configuration.Email, oldPassword, params[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		loading.dismiss();
		if (result) {
			// commit writes synchronously, so the stored password is updated before the notice
			// shows.
			PreferenceManager.getDefaultSharedPreferences(act).edit()
					.putString("password", newPassword).commit();
			Util.showNotice(act, "Your password has been changed");
		} else {
			Util.showNotice(act, "Change password failed. Please check your old password and try again.");
		}
	}
}
