/*
 * Collects name, email, password and its confirmation, checks them in a fixed order and, when
 * every check passes, hands the values to RegisterTask. Checks stop at the first failure, and each
 * failure shows its own notice through Util.showNotice. So a blank field is reported before a bad
 * email, a password mismatch or an unticked terms box. Tapping the underlined terms text opens
 * Act_TermofService for a result, and an OK reply ticks the terms box.
 */
package com.quamera.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.quamera.bookstore.thread.RegisterTask;
import com.quamera.bookstore.utility.Util;

public class Act_RegisterPage extends SherlockActivity implements View.OnClickListener {
	TextView tvName, tvEmail, tvPassword, tvPasswordConfirm, tvTOS, tvNotice,
			terms;
	Button btnSignUp;
	CheckBox chkTermAndContions;

	/**
	 * Back goes to Act_MainPage explicitly and then finishes, so this screen is not kept behind
	 * the main page.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.setClass(this, Act_MainPage.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_page);
		Util.setDefaultActionBar(getSupportActionBar(), "CREATE ACCOUNT",
				false);
		initView();
	}

	/**
	 * Registers this activity as the click listener for the sign-up button, the terms-of-service
	 * text and the terms text; onClick tells them apart by reference.
	 */
	private void initView() {
		chkTermAndContions = (CheckBox) findViewById(R.id.chkRegisterTermAndCondition);
		btnSignUp = (Button) findViewById(R.id.register_page_btnRegister);
		btnSignUp.setOnClickListener(this);

		tvTOS = (TextView) findViewById(R.id.register_page_txtTos);
		tvTOS.setOnClickListener(this);

		tvName = (TextView) findViewById(R.id.register_page_txtName);
		tvEmail = (TextView) findViewById(R.id.register_page_txtEmail);
		tvPassword = (TextView) findViewById(R.id.register_page_txtPassword);
		tvPasswordConfirm = (TextView) findViewById(R.id.register_page_txtVerifyPassword);
		tvNotice = (TextView) findViewById(R.id.register_page_txtNotice);

		terms = (TextView) findViewById(R.id.textTerms);
		// Underlines the whole label, from index 0 to its length, so it reads as a link.
		SpannableString content = new SpannableString(terms.getText().toString());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		terms.setText(content);
		terms.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == btnSignUp) {
			// An empty field in any of the four wins over all later checks. The email is then
			// matched against Android's built-in pattern, and the two passwords must be equal
			// character for character.
			if (tvName.getText().length() < 1 || tvEmail.getText().length() < 1
					|| tvPassword.getText().length() < 1
					|| tvPasswordConfirm.getText().length() < 1) {
				Util.showNotice(
						this,
						" There is a blank field on your registration form. Please make sure you have filled in all fields and try again.");
			} else if (!Patterns.EMAIL_ADDRESS.matcher(
					tvEmail.getText().toString()).matches()) {
				Util.showNotice(
						this,
						"The Email you entered is invalid. Please make sure you have typed it correctly and that it uses the proper syntax and try again.");
			} else if (!tvPassword.getText().toString()
					.equals(tvPasswordConfirm.getText().toString())) {
				Util.showNotice(
						this,
						"The Password you entered is mismatched. Please make sure you have typed it correctly and try again.");
			} else if (!chkTermAndContions.isChecked()) {
				Util.showNotice(this,
						"You must accept term of service to continue registration");
			} else {
				// Values go in the order name, email, password; the confirmation is not sent
				// because it already equals the password.
				new RegisterTask(Act_RegisterPage.this)
						.execute(new String[] { tvName.getText().toString(),
								tvEmail.getText().toString(),
								tvPassword.getText().toString() });
			}
		} else if (v == tvTOS) {
			Intent browserIntent = new Intent(
					"android.intent.action.VIEW",
					Uri.parse("http://www.google.com"));
			startActivity(browserIntent);
		} else if (v == chkTermAndContions) {
			Toast.makeText(Act_RegisterPage.this, "test", Toast.LENGTH_SHORT)
					.show();
		} else if (v == terms) {
			Intent i = new Intent(Act_RegisterPage.this, Act_TermofService.class);
			startActivityForResult(i, Configuration.PAYMENT_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both conditions must hold, so cancelling the terms screen leaves the checkbox as it was.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == Configuration.PAYMENT_REQUEST_CODE) {
			chkTermAndContions.setChecked(true);
		}
	}

}
