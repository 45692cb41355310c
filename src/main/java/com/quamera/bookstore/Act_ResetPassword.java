/*
 * Screen where a user types an email and asks the server to send a password reset. A tap on the
 * send button checks the field, runs the request in a background AsyncTask, and then shows the
 * server's message, or a connection notice, on the UI thread.
 */
package com.quamera.bookstore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.quamera.bookstore.network.JSONForgotPassword;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

/**
 * Asks the server to send a password reset to the given email and shows its notice.
 */
public class Act_ResetPassword extends SherlockActivity implements View.OnClickListener {
	TextView txtEmail;
	Button btnSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		Util.setDefaultActionBar(getSupportActionBar(), "FORGOT PASSWORD", false);
		txtEmail = (TextView) findViewById(R.id.reset_password_txtEmail);
		btnSend = (Button) findViewById(R.id.reset_password_btnSend);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String email = txtEmail.getText().toString();
		// Only an exactly empty field is refused; an email made only of spaces passes and is sent
		// as typed.
		if (email.equals("")) {
			Util.showNotice(this, "Email can't be blank");
			return;
		}
		new AsyncTask<String, Integer, JSONForgotPassword>() {
			@Override
			protected JSONForgotPassword doInBackground(String... params) {
				return new WebServiceHandler().forgotPassword(params[0]);
			}

			@Override
			protected void onPostExecute(JSONForgotPassword result) {
				// A null result gets the connection notice; any other result's message is shown as
				// received.
				Util.showNotice(Act_ResetPassword.this, result == null
						? "Failed connect to server, please check your internet connection!!"
						: result.getMessage());
			}
		}.execute(email);
	}
}
