/*
 * Fetches a page of books from the web service in the background and lays them out on the main
 * thread. A search takes one argument and a listing takes six. The parsed books go into Data. With
 * setOnGridView the view must be a CustomGridView filled through a BookGridAdapter with paging
 * state; otherwise it must be a LinearLayout with one clickable cover per book. Tapping a book
 * opens a detail fragment in the shop child container. A failure keeps a message that appears
 * either in the shop page's not-found text or as a notice.
 */
package com.quamera.bookstore.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.R;
import com.quamera.bookstore.adapter.BookGridAdapter;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.fragments.Act_BookDetailFragment;
import com.quamera.bookstore.gui.CustomGridView;
import com.quamera.bookstore.gui.CustomScrollView;
import com.quamera.bookstore.gui.LoaderImageView;
import com.quamera.bookstore.network.JSONSectionLabel;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONObject;

public class FetchBookTask extends AsyncTask<String, Boolean, Boolean> {
	private Context ctx;
	private View view;
	private RelativeLayout.LayoutParams params;
	private LoaderImageView image;
	private BookGridAdapter adapter;
	private String errorMessage;
	private JSONObject result;
	/**
	 * Filled by ParseBookData in doInBackground and read on the main thread afterwards; click
	 * handlers look books up in it by position.
	 */
	private ArrayList<Table_Book> Data = new ArrayList<Table_Book>();
	public int fragmentResource;
	private boolean setOnGridView = false;
	public ArrayList<ArrayList<JSONSectionLabel.sectionLabel>> bookSection;
	public boolean isPromotion = false;
	public boolean isSubCat = false;
	public boolean isCat = false;
	private float scale;
	private ProgressDialog loading ;
	public LinearLayout sectionlayLayout;
	private int sectionCounter = 0;
	public TextView highlightedLabel;
	/**
	 * When true, doInBackground reads only params[0] and sets neither totalPage nor the section.
	 */
	private Boolean isSearchBook = false ;
	private FragmentManager fm ;
	public Activity act;
	private String _bookSection;
	private String[] fetchBookParams ;
	/**
	 * Stays 0 for searches, and optInt also yields 0 when total_pages is absent.
	 */
	private int totalPage = 0 ;
	public boolean disableScrollling = false ; 
	public boolean onShopPage = false;
	
	/**
	 * Unlike the other constructors, this one adds no side margins to the cover params and leaves
	 * the layout horizontal.
	 */
	public FetchBookTask(Context ctx, View view,FragmentManager fm) {
		this.view = view;
		this.ctx = ctx;
		// Cover size comes from 100 and 135 passed through getDPISize with the screen density.
		this.scale = Util.getDensityScreen(ctx).density;
		this.params = new RelativeLayout.LayoutParams(Util.getDPISize(100, scale),
				Util.getDPISize(135, scale));
		this.fm = fm ; 
	}

	public FetchBookTask(Context ctx, View view,FragmentManager fm,boolean setOnGridView) {
		this.view = view;
		this.ctx = ctx;
		this.scale = Util.getDensityScreen(ctx).density;
		this.params = new RelativeLayout.LayoutParams(Util.getDPISize(100, scale),
				Util.getDPISize(135, scale));
		this.params.setMargins(5, 0, 5, 0);
		this.fm = fm ; 
		this.setOnGridView = setOnGridView;
	}
	
	public FetchBookTask(Context ctx, View view,FragmentManager fm,boolean setOnGridView,Boolean setOnViewPager) {
		this.view = view;
		this.ctx = ctx;
		this.scale = Util.getDensityScreen(ctx).density;
		this.params = new RelativeLayout.LayoutParams(Util.getDPISize(100, scale),
				Util.getDPISize(135, scale));
		this.params.setMargins(5, 0, 5, 0);
		this.fm = fm ; 
		this.setOnGridView = setOnGridView;
	}
	
	public FetchBookTask(Context ctx, View view,FragmentManager fm,boolean setOnGridView,Boolean setOnViewPager,Boolean isSearchBook) {
		this.view = view;
		this.ctx = ctx;
		this.scale = Util.getDensityScreen(ctx).density;
		this.params = new RelativeLayout.LayoutParams(Util.getDPISize(100, scale),
				Util.getDPISize(135, scale));
		this.params.setMargins(5, 0, 5, 0);
		this.fm = fm ; 
		this.setOnGridView = setOnGridView;
		this.isSearchBook = isSearchBook;
	}
	
	@Override
	protected void onPreExecute() {
		// A dialog given earlier through setLoading is reused instead of creating another; either
		// one is dismissed at the end of onPostExecute.
		if(loading==null){
		loading = ProgressDialog.show(ctx, "Fetch Book Data",
				"Please Wait...");
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// A listing also keeps params[1] as the grid's section once books arrive.
			if(isSearchBook){
				this.result =  WebServiceHandler.searchBookData(params[0]) ;
			}else {
			 this.result = WebServiceHandler.getBookData(
							params[0],
							params[1],
							params[2],
							params[3],
							params[4],
							params[5]);
			}
			Log.i("FETCHBOOK", String.valueOf(result));
			
			// Kept for getFetchBookParams; it is only set when the service call returned without
			// throwing.
			this.fetchBookParams = params ; 
			
			if (result != null) {
				if (result.getInt("success") == 0){
					if(isPromotion){
						this.errorMessage = "Not Book Found" ;
						return false;
					}else {
					this.errorMessage = "Not Book Found" ;
					return false;
					}
				}else {
					// Parsed books are appended to Data, and success also needs at least one book,
					// so an empty page reports Book Not Found.
					WebServiceHandler.ParseBookData(result, Data);
					if (Data.size()>0){
						if(!isSearchBook){
							this.totalPage = result.optInt("total_pages");
							this._bookSection = params[1] ;
						}
						return true;
					}else{
						this.errorMessage = "Book Not Found" ;
						return false;
					}
				}
			} else {
				this.errorMessage = "Internet Connection Unavailable!\nPlease Check Your Internet Connection!!" ;
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.errorMessage = "Server Error!!" ;
			return false;
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(isPromotion){
		}
		if (result) {
			if(setOnGridView) {
				setOnGridView();
			} else {
				setOnHorizontalList();
			}
		} else {
			
			// Without an access token the message is replaced, so an offline session shows the
			// login prompt whatever the failure was.
			if(Configuration.AccessToken==null)
				this.errorMessage = "You are logged on offline mode\n Please login again to access this page!" ;
			// On the shop page the error appears inline in the not-found label rather than as a
			// popup.
			if(onShopPage){
				TextView tvError = getErrorTextView();
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(errorMessage);
			}else {
				Util.showNotice(ctx, errorMessage);
			}
			// Clearing the adapter removes books left from an earlier load of the same grid.
			if(setOnGridView)
			((CustomGridView) view).setAdapter(null);
		}
		loading.dismiss();
	}
	
	private void highLightSectionText() throws Exception{
		this.highlightedLabel = (TextView) sectionlayLayout.getChildAt(sectionCounter);
		highlightedLabel.setTextColor(Color.rgb(173, 255, 47));
	}

	private boolean fetchOtherSection(String... params ){
		errorMessage = "Not book found !" ;
		 sectionCounter ++;
		if(isPromotion && sectionCounter<bookSection.size() ) {
			params[1] = bookSection.get(sectionCounter).get(0).getType() ;
			return doInBackground(params);
		}
		
		return false;
	}
	
	private void setOnHorizontalList() {
		
		// Old covers are removed first so repeated runs on the same layout do not stack.
		if (((LinearLayout) view).getChildCount() > 0)
			((LinearLayout) view).removeAllViewsInLayout();

		for (int i = 0; i < Data.size(); i++) {
			getView(i);
		}
	}

	private void setOnGridView() {
		// The grid is told it holds page 1 of totalPage for the section taken from params[1].
		adapter = new BookGridAdapter(ctx, Data);
		((CustomGridView) view).setAdapter(adapter);
		((CustomGridView) view).setTotalPage(totalPage);
		((CustomGridView) view).setPageLoaded(1);
		((CustomGridView) view).setBookSection(_bookSection);
		//disable pull to refresh for search layout
		if (onShopPage){
			// a listing that follows a failed one hides its error
			getErrorTextView().setVisibility(View.GONE);
			
			// Looked up on the activity, so ctx must be an Activity; searches scroll to the top
			// and disable pull-to-refresh, while listings allow pulling from the end.
			CustomScrollView scrollView = (CustomScrollView) ((Activity) ctx).findViewById(R.id.shop); 
			if(scrollView!=null){
				
				if(isSearchBook) {
				scrollView.getRefreshableView().smoothScrollTo(0, 0);
				scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else{
				scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				
			}
			
			// Recomputed after the adapter is set so the height follows the new item count.
			Util.calculateGridViewHeight(ctx, (CustomGridView) view);
		}
		
		((CustomGridView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// position indexes Data directly, which matches because the adapter was built from
				// that same list.
				openBookDetail(Data.get(position));
			}

		});

	}

	/**
	 * Every cover shares the single params object built in the constructor.
	 */
	private void getView(final int position) {
		image = new LoaderImageView(ctx,
				Data.get(position).cover_thumb);
		image.setPadding(5, 5, 5, 5);

		SpannableString content2 = new SpannableString(
				Data.get(position).title);
		content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
		image.setLayoutParams(params);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBookDetail(Data.get(position));
			}

		});
		((LinearLayout) view).addView(image);
	}

	/**
	 * The book travels to the fragment as Gson JSON under json_book; it is added over the shop
	 * container and put on the back stack, so Back returns to the list.
	 */
	private void openBookDetail(Table_Book book) {
		Act_BookDetailFragment bookDetailFragment = new Act_BookDetailFragment();
		Bundle argument = new Bundle();
		argument.putString("json_book", new Gson().toJson(book));
		bookDetailFragment.setArguments(argument);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.shop_fragment_child_container, bookDetailFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Besides returning the not-found label from the view's parent, this always hides the
	 * load-more layout.
	 */
	private TextView getErrorTextView (){
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.findViewById(R.id.load_more_layout).setVisibility(View.GONE);
			TextView tv = (TextView) parent.findViewById(R.id.tv_book_not_found);
			return tv;
	}

	public String[] getFetchBookParams() {
		return fetchBookParams;
	}

	
	/**
	 * Only takes effect if called before execute, since onPreExecute creates a dialog only when
	 * none is set.
	 */
	public void setLoading(ProgressDialog loading) {
		this.loading = loading;
	}

}
