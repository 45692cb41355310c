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
import com.quamera.bookstore.database.Table_User;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

/**
 * Signs in with email and password. On success the session is stored in the default preferences
 * and the dashboard opens; otherwise a notice tells why.
 */
public class Act_LoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
	public String email;
	public String password;
	public Act_LoginPage act;
	public Context ctx;
	private ProgressDialog loading;
	/** 1 signed in, 0 refused by the server, -1 no connection */
	private int status;

	@Override
	protected void onPreExecute() {
		loading = ProgressDialog.show(act, "Sign In", "Please Wait...");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean success = WebServiceHandler.Login(act.helper, params[0], params[1]);
		status = success ? 1 : (isOnline() ? 0 : -1);
		if (success) {
			act.user = act.helper.getDaoRuntime_Table_User().queryForEq("email", params[0]);
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		loading.dismiss();
		if (result && !act.user.isEmpty()) {
			Table_User user = act.user.get(0);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putString("logout", "no");
			editor.putBoolean("isFirst", false);
			editor.putString("email", email);
			editor.putString("password", password);
			editor.putString("accessToken", user.access_token);
			editor.putInt("UID", user.uid);
			editor.putString("pdfPass", user.pdf_pass);
			editor.commit();

			act.startActivity(new Intent(act, Act_Dashboard.class));
			act.finish();
		} else if (status == -1) {
			Util.showNotice(act, "Failed connect to server, please check your internet connection!!");
		} else {
			Util.showNotice(act, "Sign in failed. Please check your email and password and try again.");
		}
	}

	private boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
