/*
 * Handles sign-in. The email and password fields are pre-filled from the default shared
 * preferences according to the stored "logout" flag. A login press checks that neither field is
 * empty, then hands the credentials to Act_LoginAsyncTask, which gets this activity and the
 * application context through its public fields. The forgot-password link opens the reset screen,
 * and back returns to the main page.
 */
package com.quamera.bookstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_User;
import com.quamera.bookstore.thread.Act_LoginAsyncTask;
import com.quamera.bookstore.utility.Util;

import java.util.List;

public class Act_LoginPage extends SherlockActivity implements View.OnClickListener{
	Button btnLogin;
	TextView txtForgetPasswordLink;
	TextView txtEmail, txtPassword, txtNotice;
	AlertDialog alertDialog;
	public DatabaseHelper helper;
	public Act_LoginAsyncTask logAsytask;
	int status;
	public List<Table_User> user;
	ActionBar actionBar;
	private SharedPreferences pref;
	@Override
	public void onBackPressed(){
		Intent i = new Intent();
		i.setClass(Act_LoginPage.this, Act_MainPage.class);
		startActivity(i);
		this.finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		helper = new DatabaseHelper(getApplicationContext());
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		initView();

	}
	
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, as well as once from initView, so the fields are reset
		// whenever the screen comes back.
		prepareAccount();
		
	}
	
	/**
	 * If "logout" is "yes", the fields are cleared. If it is "no" or not stored, the saved email
	 * and password are filled in. Any other value leaves the fields unchanged.
	 */
	private void prepareAccount(){
		String logout = pref.getString("logout", null);
		if(logout!=null){
			if(logout.equals("yes")){
				txtEmail.setText("");
				txtPassword.setText("");
			}else if(logout.equals("no")){
				txtEmail.setText(pref.getString("email", ""));
				txtPassword.setText(pref.getString("password", ""));
			}
		}else{
			txtEmail.setText(pref.getString("email", ""));
			txtPassword.setText(pref.getString("password", ""));
		}
	}
	private void initView(){
		btnLogin = (Button) findViewById(R.id.login_page_btnLogin);
		btnLogin.setOnClickListener(this);
		txtForgetPasswordLink = (TextView) findViewById(R.id.login_page_txtForgetPassword);
		txtForgetPasswordLink.setOnClickListener(this);
		txtEmail = (TextView)findViewById(R.id.login_page_txtEmail);
		txtPassword = (TextView)findViewById(R.id.login_page_txtPassword);
		prepareAccount();
		
		txtNotice = (TextView)findViewById(R.id.login_page_txtNotice);
		alertDialog = new AlertDialog.Builder(Act_LoginPage.this).create();
		// The OK button has an empty handler, so pressing it only closes the dialog.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				;
			}});

		actionBar = getSupportActionBar();
		Util.setDefaultActionBar(actionBar, "SIGN IN", false);
		
	}
	@Override
	public void onClick(View v) {
		if(v == btnLogin){
			// Only fully empty text is rejected; a field holding just spaces passes this check.
			if(txtEmail.getText().toString().equals("")  ||  txtPassword.getText().toString().equals("")){

				Util.showNotice(Act_LoginPage.this,"Password and email can't be blank");
			}else{
				// The email is stored globally before the login task starts.
				Configuration.Email = txtEmail.getText().toString();

				logAsytask = new Act_LoginAsyncTask();
				logAsytask.email = txtEmail.getText().toString();
				logAsytask.password = txtPassword.getText().toString();
				// The task gets the activity and context as fields before execute, and the same
				// credentials are also passed as its parameters.
				logAsytask.act = this;
				logAsytask.ctx = getApplicationContext();
				logAsytask.execute(txtEmail.getText().toString(), txtPassword.getText().toString());
			}

		}else if(v == txtForgetPasswordLink){
			Intent i  = new Intent(Act_LoginPage.this, Act_ResetPassword.class);
			startActivity(i);
		}
	}
}
