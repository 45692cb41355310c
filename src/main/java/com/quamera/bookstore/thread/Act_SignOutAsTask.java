/*
 * Signs the user out on a background thread and then returns to the login page. It sets a logout
 * flag in the default shared preferences and calls Configuration.terminate(). It then clears the
 * download flags of downloaded books and deletes their files. The public field act must hold an
 * Activity before execute, because the dialog, the preferences, the intent and the final finish()
 * all use it; the constructor's context only feeds the database helper.
 */
package com.quamera.bookstore.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.LinearLayout;

import com.quamera.bookstore.Act_LoginPage;
import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.utility.Util;

import java.sql.SQLException;
import java.util.List;

public class Act_SignOutAsTask extends AsyncTask<String, Integer, Boolean>{
	public Context act;
	protected static List<Table_Book> mList;
	public ProgressDialog pDialog;
	public LinearLayout linear;
	public FragmentManager fregMan;
	public String best="best_seller";
    
    private Context context;
    
    public Act_SignOutAsTask(Context context){
    	this.context=context;
    }
    
	@Override
	protected void onPreExecute() {
		Log.d(null,  "preexecute........................");
		super.onPreExecute();
		// Built on act rather than the constructor's context, so act must already be assigned when
		// execute is called.
		pDialog = new ProgressDialog(act);
        pDialog.setTitle("Please Wait");
        pDialog.setMessage("Loading ...");
        pDialog.setCancelable(true);
        pDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(act);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("logout", "yes");
		editor.commit();
		Configuration.terminate();
	
		// onPostExecute ignores this result and goes to the login page whether or not the cleanup
		// worked.
		return removeMyLibraryBook();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d(null,  "postexecute........................");
		pDialog.dismiss();
		Intent intent = new Intent(act, Act_LoginPage.class);
        act.startActivity(intent);
        ((Activity) act).finish();
	}
	    
    private boolean removeMyLibraryBook() {
		boolean success = true;
		String bookPath = Configuration.SD_CARD_BOOK_PATH;
		DatabaseHelper dHelper = new DatabaseHelper(context);
		try {
			// Matches books with either download flag set, so a book with only one kind of
			// download is still cleaned.
			List<Table_Book> myLibraryBooks = dHelper.getDao_Table_Book()
												.queryBuilder()
												.where()
												.eq("is_downloaded_epub", true)
												.or()
												.eq("is_downloaded", true)
												.query();
			Table_Book book;
			String deletePath;
			for (int i=0; i < myLibraryBooks.size(); i++) {
				book = myLibraryBooks.get(i);
				// No separator is added here, e.g. a book with id 42 maps to SD_CARD_BOOK_PATH
				// followed directly by 42.
				deletePath = bookPath + book.id;
				book.is_downloaded = false;
				book.is_downloaded_epub = false;
				// The row is cleared before its files are removed.
				dHelper.getDao_Table_Book().update(book);
				Util.deleteFiles(deletePath);
			}
		} catch (SQLException s) {
			s.printStackTrace();
			// An SQL failure stops the loop, leaving books already processed updated; finally
			// still closes the helper.
			return false;
		} finally {
			dHelper.close();
		}
		return success;
	}
}
