/*
 * Loads the books that other customers also bought and shows their covers in a horizontal row.
 * params[0] is sent to the service at the fixed url as the book_list value. Each cover is an
 * ImageView filled by the shared image loader and opens a detail fragment in the book details
 * container. The public fields loading, fm, customerAlsoBoughtLayout, releatedBookLayout and
 * errorMessageView must be set before execute, because onPostExecute and the click handler use
 * them without null checks.
 */
package com.quamera.bookstore.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quamera.bookstore.R;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.fragments.Act_BookDetailFragment;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

import org.json.JSONObject;

public class FetchReleatedBookTask extends AsyncTask<String, Boolean, Boolean> {
	private Context ctx;
	private View view;
	private RelativeLayout.LayoutParams params;
	private ImageView image;
	private String errorMessage;
	private ArrayList<Table_Book> Data = new ArrayList<Table_Book>();
	private String url = "https://books.example/api/web_services/customer_also_bought";
	private float scale;
	private ImageLoader imageLoader;
	public ProgressBar loading;
	public FragmentManager fm;
	public LinearLayout customerAlsoBoughtLayout;
	public HorizontalScrollView releatedBookLayout;
    public TextView errorMessageView;
	private View parentView;

	public FetchReleatedBookTask(Context ctx, View view,View parentView) {
		this.view = view;
		this.ctx = ctx;
		this.parentView = parentView;
		this.scale = Util.getDensityScreen(ctx).density;
		this.imageLoader = ImageLoader.getInstance();
		this.params = new RelativeLayout.LayoutParams(Util.getDPISize(100,
				scale), Util.getDPISize(135, scale));
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			JSONObject result = WebServiceHandler
					.getReleatedBookData(url, "book_list", params[0]);
			// A null result throws here and is caught below, so errorMessage stays unset and the
			// error view gets no text.
			if (result.getInt("success") == 0) {
				// When success is 0, the server's own message is what the user sees.
				this.errorMessage = result.getString("message");
				return false;
			} else {
				WebServiceHandler.ParseBookData(result, Data);
				// Here an empty list still counts as success and just yields an empty row.
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Hidden on both outcomes before either the row or the error is shown.
		loading.setVisibility(View.GONE);
		if (result) {

			if (((LinearLayout) view).getChildCount() > 0)
				((LinearLayout) view).removeAllViewsInLayout();

			// Old covers are removed first, then one cover is added per parsed book.
			for (int i = 0; i < Data.size(); i++) {
				getView(i);
			}
			releatedBookLayout.setVisibility(View.VISIBLE);
					// Runs only after the row is filled and made visible.
					Util.setHorizontalScrollArrow(ctx, parentView, R.id.bottom, R.id.leftArrow, R.id.rightArrow);	

		} else {
				errorMessageView.setVisibility(View.VISIBLE);
				errorMessageView.setText(errorMessage);
				// On failure the whole also-bought section is hidden while the error text stays
				// visible.
				customerAlsoBoughtLayout.setVisibility(View.GONE);
		}
	}

	private void getView(final int position) {
		image = new ImageView(ctx);
		image.setPadding(5, 5, 5, 5);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Every cover shares the single params object built in the constructor.
		ImageViewAware viewAware = new ImageViewAware(image, true);
		imageLoader.displayImage(Data.get(position).cover_thumb, viewAware);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBookDetail(Data.get(position));
			}

		});
		((LinearLayout) view).addView(image);
	}

	private void openBookDetail(Table_Book book) {

		Act_BookDetailFragment bookDetailFragment = new Act_BookDetailFragment();
		Bundle argument = new Bundle();
		argument.putString("json_book", new Gson().toJson(book));
		bookDetailFragment.setArguments(argument);
		FragmentTransaction ft = fm.beginTransaction();
		// replace swaps out whatever fragment fills the details container, and with no back-stack
		// entry Back does not return to the previous book.
		ft.replace(R.id.book_details_parent, bookDetailFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

}
