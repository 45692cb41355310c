/*
 * Removes a downloaded book: params[0] is the path whose files are deleted in the background, and
 * params[1] is the book id. After a successful delete, the main thread clears both download flags
 * on that row of the DAO's table, shows an alert and calls the listener, which must be set before
 * a successful run.
 */
package com.quamera.bookstore.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.quamera.bookstore.interfaces.OnRemoveBookListener;
import com.quamera.bookstore.utility.Util;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class RemoveBookTask<T> extends AsyncTask<String, Boolean, Boolean> {
	private Context context;
	private ProgressDialog loading;
	private Dao<T, Integer> table;
	private int bookID;
	private OnRemoveBookListener removeBookListener;
	
	public RemoveBookTask(Context context, Dao<T, Integer> table) {
		this.context = context;
		this.table = table;
	}
	
	@Override
	protected void onPreExecute() {
		loading = ProgressDialog.show(context, "Removing Book", "Please Wait . . .");
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		bookID = Integer.valueOf(params[1]);
		boolean success;
		try {
			// Only an exception counts as failure here; the database row is left untouched in that
			// case.
			Util.deleteFiles(params[0]);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			removeBook(bookID);
			Util.showAlert(context, "Remove Success");
			removeBookListener.onRemove();
		} else {
			Util.showAlert(context, "Remove Failed!!");
		}
		loading.dismiss();
	}
	
	/**
	 * Marks the row as neither downloaded nor downloaded as EPUB; an SQLException is only printed,
	 * so the success alert and listener still follow.
	 */
	private void removeBook(int id) {
		UpdateBuilder<T, Integer> updateBuilder = table.updateBuilder();
		try {
			updateBuilder.updateColumnValue("is_downloaded", false);
			updateBuilder.updateColumnValue("is_downloaded_epub", false);
			updateBuilder.where().eq("id", id);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void setRemoveBookListener(OnRemoveBookListener listener) {
		this.removeBookListener = listener;
	}

}
