/*
 * Terms screen whose accept button is the only way it reports agreement: it sets RESULT_OK and
 * finishes, so the caller's onActivityResult sees acceptance.
 */
package com.quamera.bookstore;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.quamera.bookstore.utility.Util;

/**
 * Shows the terms of service; accepting them returns RESULT_OK to the registration form.
 */
public class Act_TermofService extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_of_service);
		Util.setDefaultActionBar(getSupportActionBar(), "TERMS OF SERVICE", false);
		findViewById(R.id.term_of_service_btnAccept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving any other way, such as with back, returns the default RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
