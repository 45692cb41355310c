/*
 * The two execute arguments are the encrypted epub path and the name for the decrypted output. The
 * boolean from MyCipher.doDecrypt decides whether the reader activity starts or an alert is shown.
 */
package com.quamera.bookstore.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quamera.bookstore.utility.MyCipher;
import com.quamera.bookstore.utility.Util;

import org.velmelio.VelmeLio;

/**
 * Decrypts an epub in the background, then opens the decrypted file in VelmeLio.
 */
public class DecryptEpubTask extends AsyncTask<String, Boolean, Boolean> {
	private Context ctx;
	private MyCipher myCipher;
	private String epubFilePath;
	private ProgressDialog loading;
	private String decEpubName;

	public DecryptEpubTask(Context ctx) {
		this.myCipher = new MyCipher();
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {

		// Shown before the work starts and dismissed in onPostExecute for both outcomes.
		loading = ProgressDialog.show(ctx, "Please Wait", "Open File....");
	}

	@Override
	protected Boolean doInBackground(String... params) {

		epubFilePath = params[0];
		decEpubName = params[1];
		boolean result = myCipher.doDecrypt(epubFilePath, decEpubName);

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		loading.dismiss();

		if (result == true) {
			Intent i = new Intent();
			i.setClass(ctx, VelmeLio.class);
			// The reader gets the output name exactly as passed to execute, never the encrypted
			// path.
			i.putExtra("path", decEpubName);
			ctx.startActivity(i);
		} else {
			Util.showAlert(ctx, "Can't read this book. Something went wrong!");
		}

	}

}
