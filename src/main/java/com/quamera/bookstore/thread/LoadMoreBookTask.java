/*
 * Fetches the next page of books for the grid's current section and appends them to the grid's
 * adapter. The page to load is fixed when the task is built, and the grid's page counters change
 * only after a successful fetch, on the main thread.
 */
package com.quamera.bookstore.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.quamera.bookstore.adapter.BookGridAdapter;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.gui.CustomGridView;
import com.quamera.bookstore.gui.CustomScrollView;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoadMoreBookTask extends AsyncTask<String, Boolean, Boolean> {

	private String TAG = LoadMoreBookTask.class.getSimpleName();
	private CustomGridView view;
	private Context ctx;
	private String[] _params;
	private ArrayList<Table_Book> Data = new ArrayList<Table_Book>();
	private int pageLoaded;
	private int totalPage;
	private BookGridAdapter adapter;

	private boolean shopFragment;

	private CustomScrollView customScrollView;
	private String errorMessage;

	private View loadMoreView;
	
	public LoadMoreBookTask(Context ctx, CustomGridView view, String[] _params) {
		this.view = view;
		this.ctx = ctx;
		this._params = _params;
		
		// Computed once at construction: a grid that has loaded 2 pages asks for page 3.
		pageLoaded = view.getPageLoaded() + 1;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		setLoadMoreViewVisibility(View.VISIBLE);
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		JSONObject result = null;
		Boolean success = false;
		
		Log.i(TAG, "PageLoaded :" + view.getPageLoaded());
		Log.i(TAG, "Total Page : " + view.getTotalPage());
		
		// Stops once every page is in: with 3 of 3 pages loaded, pageLoaded is 4, which exceeds 3,
		// so no request is made and the "all loaded" message is shown.
		if(!(pageLoaded > view.getTotalPage())) { 
			try {
				// The caller's array is modified in place: the section comes from the grid and the
				// page number from pageLoaded.
				_params[1] = view.getBookSection();
				_params[3] = String.valueOf(pageLoaded);
				
				result = WebServiceHandler.getBookData(_params[0], _params[1], _params[2], _params[3], _params[4], _params[5]);
					
					// A reply with success 0 carries its own message, which onPostExecute shows as
					// an alert.
					if (result.getInt("success") == 0){
						errorMessage = result.getString("message");
						success = false;
					}else{
						WebServiceHandler.ParseBookData(result, Data);
						totalPage = result.getInt("total_pages");
						adapter = (BookGridAdapter)view.getAdapter();
						// The rows and the page counter are applied in onPostExecute, on the main
						// thread that draws the grid.
						success = true;
					}
			} catch (Exception e) {
				// Any exception, such as a null reply, leaves success false and shows the
				// exception's message.
				e.printStackTrace();
				errorMessage = e.getMessage();
			} 
		} else {
			success = false;
			errorMessage = "All Book Data Has Been Loaded..";
		}
		
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			Util.showAlert(ctx, errorMessage);
		} else {
			view.setTotalPage(totalPage);
			view.setPageLoaded(pageLoaded);
			// New rows are added to the adapter's existing list, so earlier pages stay in the
			// grid.
			adapter.getData().addAll(Data);
			if(isShopFragment()) {
				Util.calculateGridViewHeight(ctx, view);
			}
			adapter.notifyDataSetChanged();
		}
		// In shop mode the pull-to-refresh indicator is ended on success and on failure alike;
		// setCustomScrollView must be called first.
		if(isShopFragment()) {
			customScrollView.onRefreshComplete();
		}

		setLoadMoreViewVisibility(View.GONE);
	}
	
	public boolean isShopFragment() {
			return shopFragment;
		}

	public void setShopFragment(boolean shopFragment) {
		this.shopFragment = shopFragment;
	}

	

	
	public CustomScrollView getCustomScrollView() {
		return customScrollView;
	}
	
	public void setCustomScrollView(CustomScrollView customScrollView) {
		this.customScrollView = customScrollView;
	}

	public void setLoadMoreView(View loadMoreView) {
		this.loadMoreView = loadMoreView;
	}
	
	/**
	 * The load-more indicator is optional, and with none set, visibility changes are skipped.
	 */
	private void setLoadMoreViewVisibility(int visibility) {
		if (loadMoreView != null) {
			loadMoreView.setVisibility(visibility);
		}
	}

}
