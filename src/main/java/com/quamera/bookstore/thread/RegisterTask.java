/*
 * Registers a user through the web service from three string parameters while a blocking progress
 * dialog is shown. On success, a notice whose OK button opens the login page and finishes the
 * current screen is displayed, so ctx must be an Activity. The dialog is dismissed after every
 * outcome.
 */
package com.quamera.bookstore.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.quamera.bookstore.Act_LoginPage;
import com.quamera.bookstore.network.JSONRegister;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

public class RegisterTask extends AsyncTask<String, JSONRegister, JSONRegister> {
	
	private Context ctx;
	private ProgressDialog loading;
	
	public RegisterTask(Context ctx) {
		this.ctx = ctx;
	}
	
	@Override
	protected void onPreExecute() {
		loading = ProgressDialog.show(ctx, "Register User", "Loading .. ", true);
	}
	
	@Override
	protected JSONRegister doInBackground(String... params) {
		WebServiceHandler ws = new WebServiceHandler();
		JSONRegister register = ws.register(params[0], params[1], params[2]);
		return register;
	}
	
	@Override
	protected void onPostExecute(JSONRegister result) {
		if (result != null){
			if(result.getSuccess() == 1) {
				Util.showNotice(ctx, result.getNotice()).setButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.setClass(ctx, Act_LoginPage.class);
						ctx.startActivity(i);
						((Activity)ctx).finish();
					}
				});
			
			} else {
				// When a messages array is present, its first entry wins, an empty array gives
				// "Register Failed", and only a null array leaves the single message.
				String note = result.getMessage();
				if (result.getMessages() != null) {
					if(result.getMessages().length > 0) {
						note = result.getMessages()[0];
					} else {
						note = "Register Failed";
					}
				}
				Util.showNotice(ctx, note);
			}
		} else {
			Util.showNotice(ctx, "Ups something error");
		}
		
		loading.dismiss();
	}

}
