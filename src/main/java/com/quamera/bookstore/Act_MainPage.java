/*
 * Serves as the entry screen with register and login buttons; each opens its page and finishes
 * this activity. Back must be pressed twice in a row to exit, and the flag for that is cleared on
 * every resume. When the stored "logout" preference is "yes", the register button and an image are
 * hidden.
 */
package com.quamera.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Act_MainPage extends Activity implements View.OnClickListener {
	private Button btnLogin;
	/**
	 * The flag is set by the first back press and cleared in onResume, so a second press only
	 * exits if the screen was not left in between.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	private Button btnRegister;
	@Override
	protected void onResume() {	
		super.onResume();
		doubleBackToExitPressedOnce=false;
	}
	@Override
	public void onBackPressed(){
	    if (doubleBackToExitPressedOnce) {
	        finish();
	    }
	    this.doubleBackToExitPressedOnce = true;
	    Toast.makeText(this, "Press back button again to exit", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page2);
		initView();
	}

	private void initView() {
		PreferenceManager.getDefaultSharedPreferences(this);
		btnRegister = (Button) findViewById(R.id.main_page_btnRegister);
		btnRegister.setOnClickListener(this);
		btnLogin = (Button) findViewById(R.id.main_page_btnLogin);
		btnLogin.setOnClickListener(this);
		// When the key is missing the default is "no", so a first launch shows the register
		// button.
		if(PreferenceManager.getDefaultSharedPreferences(this).getString("logout", "no").equals("yes") ) {
		 // INVISIBLE keeps the space these views take up, so the rest of the layout does not
		 // shift.
		 btnRegister.setVisibility(View.INVISIBLE);
		 View SubBookLayout = findViewById(R.id.imageView2);
		 SubBookLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void onClick(View v) {
		 if (v == btnRegister) {
			 Intent i = new Intent();
			 i.setClass(Act_MainPage.this, Act_RegisterPage.class);
			 startActivity(i);
			 this.finish();
		 }
		 else if (v == btnLogin){
			 Intent i = new Intent();
			 i.setClass(Act_MainPage.this, Act_LoginPage.class);
			 startActivity(i);
			 this.finish();
		 }
	}
}
