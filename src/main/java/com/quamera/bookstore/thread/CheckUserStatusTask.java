/*
 * Asks the web service for a user's status in the background and treats a response with success
 * equal to 1 as an answer. On the main thread the status string decides the outcome: suspend or
 * deactive shows a message whose OK button starts a sign-out task, and any other status calls the
 * listener's onUserActive. The status is then saved to the default shared preferences. Without a
 * listener set through setOnCheckStatus, a user who is not suspended sees only a warning notice.
 */
package com.quamera.bookstore.thread;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quamera.bookstore.R;
import com.quamera.bookstore.interfaces.SetOnCheckStatus;
import com.quamera.bookstore.network.JSONUserStatus;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

public class CheckUserStatusTask extends AsyncTask<String, Boolean, Boolean> {

	private JSONUserStatus userStatus;
	private boolean requestSuccess;
	
	private SetOnCheckStatus onCheckStatus;
	private Context ctx;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
 
    private ProgressDialog pDialog;
	
	/**
	 * The varargs here are not read; the status request takes its values from execute instead.
	 */
	public CheckUserStatusTask(Context ctx, ProgressDialog loading, String... params) {
		this.ctx = ctx;
		this.pDialog = loading;
		pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = pref.edit();
	}


	@Override
	protected Boolean doInBackground(String... params) {
		// Needs at least two execute arguments; fewer throw ArrayIndexOutOfBoundsException on the
		// background thread.
		userStatus = WebServiceHandler.checkUserStatus(params[0],params[1]);
		if (userStatus!=null){
			if (userStatus.getSuccess()==1)
				requestSuccess=true;
			else
				requestSuccess=false;
		}else{
			requestSuccess=false;
		}
		
		return requestSuccess;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// A true result implies userStatus is non-null, so the getUser calls below can dereference
		// it.
		if (result==true){
			Log.i("USER STATUS", userStatus.getUser());
			// Suspend is checked before the listener, so it is handled even when no listener is
			// set.
			if (!userStatus.getUser().equals("suspend")){
				if (onCheckStatus!=null){
					
					if (!userStatus.getUser().equals("deactive")){
						onCheckStatus.onUserActive();
						editor.putString("userStatus", "active");
					}else{
						editor.putString("userStatus", "deactive");
						showMessage(R.string.deactive_message);
					}
					
					
				}else{
		        	Util.showNotice(ctx, "Warning", "Cannot download file\nFile not found!!!");
				}
					
			}else{
				editor.putString("userStatus", "suspend");
				showMessage(R.string.suspend_message);
			}
			
			//save user status to shared pref
	        editor.commit();
		}else{
			// Only this failure branch dismisses the dialog; on success this task leaves it open.
			if (pDialog!=null){
				pDialog.dismiss();
			}

        	Util.showNotice(ctx, "Failed connect to server, please check your internet connection!!");
		}
	}

	private void showMessage(int mssgID){

		// Setting act to ctx below is required because the sign-out task builds its dialog, intent
		// and finish() from act.
		final AlertDialog showNotice = Util.showNotice(ctx, ctx.getResources()
				.getString(mssgID));

		showNotice.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Act_SignOutAsTask signOutTask = new Act_SignOutAsTask(ctx);
						signOutTask.act = ctx;
						signOutTask.execute("sign out");
					}
				});

		// Back cannot dismiss the notice, so OK, which starts the sign-out, is the only way out.
		showNotice.setCancelable(false);
	}
	
	public void setOnCheckStatus(SetOnCheckStatus onCheckStatus) {
		this.onCheckStatus = onCheckStatus;
	}
}
