// Stand-in for the PDF renderer (MuPDF): shows in a TextView what it was given instead of
// rendering the book.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

/**
 * Shows the PDF path from the intent data, whether a password was given, the book name, and
 * whether the file exists with its size.
 */
public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getData().getPath();
		String password = getIntent().getStringExtra("password");
		File file = new File(path);

		TextView text = new TextView(this);
		text.setText("Path: " + path
			+ "\nPassword given: " + (password != null && password.length() > 0 ? "yes" : "no")
			+ "\nBook: " + getIntent().getStringExtra("book_name")
			+ "\nFile exists: " + (file.exists() ? "yes" : "no")
			+ "\nSize: " + file.length() + " bytes");
		setContentView(text);
	}
}
