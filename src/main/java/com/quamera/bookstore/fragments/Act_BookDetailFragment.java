/*
 * Shows the detail screen for one book, which arrives as JSON in the "json_book" argument and is
 * replaced by the stored database row with the same id when one exists. onAttach must run first,
 * because the saved activity builds the database helper in onCreateView; onActivityCreated then
 * fills the views, starts the related-books task and a background status check. The status result
 * is posted back to the main thread, may rewrite the stored record, and sets the price button's
 * label. Tapping that button leads to free payment, the payment-information fragment or a coupon
 * dialog, depending on price and coupon flag.
 */
package com.quamera.bookstore.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.gson.Gson;
import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.MyApplication;
import com.quamera.bookstore.R;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.interfaces.OnChangeActionBar;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.thread.Act_OrderBookAsTask;
import com.quamera.bookstore.thread.FetchReleatedBookTask;
import com.quamera.bookstore.utility.Util;
import com.j256.ormlite.stmt.PreparedQuery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;

import org.json.JSONObject;

public class Act_BookDetailFragment extends SherlockFragment implements OnChangeActionBar{
	
	public TextView title, year, description;
	public ImageView loImageView;
	public Button btnPrice;
	public Act_OrderBookAsTask oBookAsTask;
	public int transId;
	public String titleBook = "";
	/**
	 * Static, so every instance of this fragment shares one book; opening another detail fragment
	 * replaces the book that the first one reads.
	 */
	private static Table_Book book;
	private Activity activity;
	private DatabaseHelper dbHelper;
	/**
	 * Kept raw so the coupon dialog receives the same argument string this fragment got, not the
	 * database version.
	 */
	private String jsonbook;
	private TextView author;
	private ScrollView parentScroll, childScroll;
 	private Table_Book tempBook;
 	
 
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.book_detail, container, false);
	    Bundle bundle = this.getArguments();
	    if (bundle != null) {
	    	jsonbook = bundle.getString("json_book");
	    	// Without arguments, book keeps whatever an earlier instance left in the static field.
	    	book = (new Gson()).fromJson(jsonbook, Table_Book.class);
	    }
	    dbHelper = new DatabaseHelper(activity);
	    // A stored row, when found, replaces the parsed book, so the coupon and purchase values
	    // that updateUI saves take precedence over the JSON.
	    tempBook = getBook(book.id);
	    if (tempBook != null) {
	    	book = tempBook;
	    }
		return v;
	}
	
	// On Create 
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);
	    Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), "Shop - Detail", false);
	    

    }

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ImageLoader imageloader = ImageLoader.getInstance();

		View v = getView();
		
		title = (TextView) v.findViewById(R.id.title);
		year = (TextView) v.findViewById(R.id.year);
		btnPrice = (Button) v.findViewById(R.id.buttonprice);
		description = (TextView) v.findViewById(R.id.description);
		loImageView = (ImageView) v.findViewById(R.id.bookdetail_page_bigcover);
		parentScroll = (ScrollView) v.findViewById(R.id.book_detail_parent);
		childScroll = (ScrollView) v.findViewById(R.id.description_scroll);
		author = (TextView) v.findViewById(R.id.author);
		LinearLayout releatedBook = (LinearLayout) v.findViewById(R.id.LinearRelatedBooks);
		
		/** releated book progressbar */
		ProgressBar loading = (ProgressBar) v.findViewById(R.id.progressReleatedBook);
		
		/** error message when download failed */
		TextView errorMessage = (TextView) v.findViewById(R.id.errorMessage);
		
		HorizontalScrollView releatedBookLayout =  (HorizontalScrollView) v.findViewById(R.id.bottom);

		setScroller(v);
		// Cover and author are read before the null check below, so these lines expect book to be
		// set.
		imageloader.displayImage(book.cover, loImageView);
		author.setText(book.author);		
		btnPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The book is checked again at click time because the static field can change
				// after the view was built.
				if(book != null){
					openPayment();
				}else{
					Toast.makeText(activity,"Something Went Wrong On Books Data", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		if (book != null) {
			title.setText(book.title);
			year.setText(String.valueOf(book.release_year));
			// A null, empty or whitespace-only description gets the placeholder text; anything
			// else is rendered as HTML.
			if( book.description == null || book.description.trim().isEmpty()){
				description.setText("No description for this book");
			}else{
				description.setText(Html.fromHtml(book.description));
			}
		}
		
		LinearLayout customerAlsoBought = (LinearLayout)v.findViewById(R.id.customer_also_bought_layout);
		// The task's views are handed over through public fields, which must all be set before
		// execute; its only argument is the book id as a string.
		FetchReleatedBookTask releatedBookTask = new FetchReleatedBookTask(activity, releatedBook, v);
		releatedBookTask.loading = loading;
		releatedBookTask.releatedBookLayout = releatedBookLayout;
		releatedBookTask.errorMessageView = errorMessage;
		releatedBookTask.customerAlsoBoughtLayout = customerAlsoBought;
		releatedBookTask.fm = getChildFragmentManager();
		releatedBookTask.execute(String.valueOf(book.id));
		// The blocking progress dialog opened here stays up until updateUI dismisses it on the
		// main thread.
		checkBookStatus(book.id);
		
	}
	
	
	/**
	 * A price of 0 goes straight to MyApplication.openPayment; a book already flagged useCoupon is
	 * stored in Configuration.selectedBook and opens payment information; any other book opens the
	 * coupon dialog with the original JSON.
	 */
	private void openPayment() {
		if(book.price == 0){
			MyApplication.openPayment(activity, book);
		} else {
			if(book.useCoupon){
				Configuration.selectedBook = book;
				goToPaymentMethod();
			}else{
				CouponDialogFragment fragment = new CouponDialogFragment();
				Bundle arguments = new Bundle();
				arguments.putString("json_book", jsonbook);
				fragment.setArguments(arguments);
				fragment.show(getFragmentManager(), CouponDialogFragment.COUPON_FRAGMENT);
			}
		}
	}

	/**
	 * isAvailable comes from checkBookStatus, so a failed or unsuccessful status request also
	 * leads to the "Purchased" state with the button disabled and the buy-now view hidden.
	 */
	private void setBtnPriceText(boolean isAvailable) {
		if(!isAvailable){
			btnPrice.setText("Purchased");
			btnPrice.setEnabled(false);
			getView().findViewById(R.id.buynow).setVisibility(View.GONE);
		}else{
			String _price;
			if(isUseCoupon(book)){
				TextView payNow = (TextView) getView().findViewById(R.id.buynow);
	    		payNow.setText("Pay Now");
	    		// The coupon branch shows the discounted priceAfterCoupon, for example "Rp. " plus
	    		// the formatted amount and " (Redeem)", and relabels the buy-now text.
	    		_price = "Rp. " + Util.formatPrice(String.valueOf(book.priceAfterCoupon));
				btnPrice.setText(_price + " (Redeem)");
				btnPrice.setEnabled(true);
			}else{
				long price = book.price;
				if(price == 0){
					_price = "Free";
				}else{
					_price = "Rp. " + Util.formatPrice(String.valueOf(price));
				}
				btnPrice.setText(_price);
				btnPrice.setEnabled(true);
			}
		}
	}

	/**
	 * The description scrolls inside another ScrollView; touching the inner one asks its parent
	 * not to intercept, so the inner text scrolls, and touching the outer one lifts that request
	 * again. Both listeners return false so the scroll views still handle the events.
	 */
	private void setScroller(final View view) {
		parentScroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	Log.v("Book Detail", "PARENT TOUCH");
                view.findViewById(R.id.description_scroll).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        childScroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	Log.v("Book Detail", "CHILD TOUCH");
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
	}
	
	// On Create Options Menu
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		if (menu != null) {
			try {
				// Menu.findItem returns null when the item is absent; the resulting exception is
				// swallowed so the menu still builds.
				menu.findItem(R.id.search_menu).setVisible(false);
			} catch (Exception e) {}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private boolean isPurchasedBook(Table_Book book) {
		return (book != null && book.isPurchased);
	}
	
	private boolean isUseCoupon(Table_Book book) {
		return (book != null && book.useCoupon);
	}
	
	/**
	 * Returns the first row whose "id" column equals bookID, or null when nothing matches or the
	 * query throws.
	 */
	private Table_Book getBook(int bookID) {
		Table_Book temp = null;
		try {
			PreparedQuery<Table_Book> prepQuery = dbHelper.getDao_Table_Book()
					.queryBuilder().where().eq("id", bookID).prepare();
			temp = dbHelper.getDao_Table_Book().queryForFirst(prepQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	private void goToPaymentMethod() {
		FragmentManager fragmentManager = getFragmentManager();
		Fragment f1 = new Act_PaymentInformationFragment();
		Bundle args = new Bundle();
		args.putInt("bookId", book.id);
		args.putInt("transId", book.transactionId);
		f1.setArguments(args);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.book_details_parent, f1);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * The web call runs on a new thread; status is true only when a response exists and its
	 * "success" value is 1, while a null response or any other value leaves it false.
	 */
	private void checkBookStatus(final int bookId) {
		final ProgressDialog loading = ProgressDialog.show(activity, "Loading", "Please Wait...");
		new Thread(new Runnable() {
			@SuppressWarnings("unused")
			public void run() {
				boolean status = false;
				JSONObject bookStatusObj = WebServiceHandler.getBookStatus(bookId);
				if(bookStatusObj != null){
					int success = bookStatusObj.optInt("success");
					if (success == 1) {
						status = true;
					} else {
						status = false;
					}
				}
				updateUI(status, loading);
			}
		}).start();
	}
	
	/**
	 * Posting to the main looper lets the views and the dialog be touched from the UI thread. When
	 * available, a book marked purchased loses its coupon and coupon flag, isPurchased is cleared
	 * and the row is saved before the button is relabeled.
	 */
	private void updateUI(final boolean isAvailable, final ProgressDialog loading) {
		final Handler h = new Handler(activity.getMainLooper());
		h.post(new Runnable() {
			public void run() {
				if(isAvailable) {
					if(book.isPurchased) {
						book.setCoupon("");
						book.setUseCoupon(false);
					}
					book.isPurchased = false;
					try {
						dbHelper.getDao_Table_Book().update(book);
					} catch (SQLException e) {e.printStackTrace();}
				}
				setBtnPriceText(isAvailable);
				loading.dismiss();
			}
		});
	}

	@Override
	public void changeActionBar() {
		 Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), "Shop - Detail", false);
	}
	
	/**
	 * The saved activity must exist before onCreateView, checkBookStatus and updateUI use it.
	 */
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    this.activity =  activity;
	  }
	
}
