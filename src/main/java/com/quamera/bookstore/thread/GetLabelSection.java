/*
 * Loads the store's section labels in the background and shows them as a row of tappable labels,
 * then starts the first page of books for the chosen section. The caller must set the public
 * fields url, fetchbook, view, fm and BOOK_GRID_ROW before execute, because onPostExecute and the
 * label click handlers read them. The same progress dialog opened in onPreExecute is handed to
 * fetchbook, so that task takes over dismissing it on success, while this task dismisses it only
 * on failure.
 */
package com.quamera.bookstore.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamera.bookstore.R;
import com.quamera.bookstore.fragments.Act_ShopFragment;
import com.quamera.bookstore.gui.CustomGridView;
import com.quamera.bookstore.gui.StickyScrollView;
import com.quamera.bookstore.network.JSONSectionLabel;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

import java.util.ArrayList;

public class GetLabelSection extends AsyncTask<String, Boolean, Boolean>  {
	private JSONSectionLabel sectionLabel = null;
	private Context ctx;
	private LinearLayout sectionLayout;
	private FrameLayout.LayoutParams sectionParams;
	public int BOOK_GRID_ROW;
	public TextView sectionLastClick;
	
	public boolean sectionChanged;
	
	public String url;
	public FetchBookTask fetchbook;
	public CustomGridView view;
	public FragmentManager fm;

	private ProgressDialog loading;

	public GetLabelSection(Context ctx, LinearLayout sectionLayout, ProgressDialog loading) {
		
		this.ctx = ctx;

		// wide screens: center the section labels horizontally
		if (Util.getScreenWidth(ctx) > 600) {
			sectionParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
			sectionParams.gravity = Gravity.CENTER_HORIZONTAL;
			sectionLayout.setLayoutParams(sectionParams);
		}
		
		this.loading = loading;
		this.sectionLayout = sectionLayout;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// This replaces the dialog given to the constructor, so only the one opened here is passed
		// on or dismissed later.
		this.loading = ProgressDialog.show(ctx, "Fetch Book Data", "Please Wait...");
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		sectionLabel = WebServiceHandler.getSectionLabel();
		// A null reply from the service turns into a false result, which onPostExecute reports as
		// a connection problem.
		if (sectionLabel == null) return false;
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result){
			// Each entry of getLabel() is an inner list whose first element supplies the section
			// type and display text.
			String activeSection = sectionLabel.getDefault_active_label();
			String sectionID;
			// fall back to the first section when no default is given
			if (activeSection != null && !activeSection.equalsIgnoreCase("")){
				sectionID = activeSection;
			} else {
				// Without a default, the type of the first entry of the first group becomes the
				// active section.
				sectionID = sectionLabel.getLabel().get(0).get(0).getType();
			}
			createView(sectionID);
			fetchbook.setLoading(loading);
			fetchbook.bookSection = sectionLabel.getLabel();
			// The page size is stored in a static field so that later label taps reuse the same
			// count for their fetches.
			int available_item = Util.getAvailableItem(ctx, BOOK_GRID_ROW);
			Act_ShopFragment.itemPerPage = String.valueOf(available_item);
			// Parameters are url, section, an unused null, page "1", items per page and category
			// NONE; LoadMoreBookTask later overwrites positions 1 and 3 in the same layout.
			fetchbook.execute(url,sectionID, null, "1", Act_ShopFragment.itemPerPage, String.valueOf(WebServiceHandler.categoryType.NONE));
		} else {
				loading.dismiss();
				Util.showNotice(ctx, "Internet Connection Unavailable!\nPlease Check Your Internet Connection!!");
		}
		
	}
	
	/**
	 * Inflates one label view per section, wires its tap to a fresh fetch, and preselects the
	 * label whose type matches the given section.
	 */
	private void createView(String sections) {
		
		LayoutInflater inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(int i = 0; i < sectionLabel.getLabel().size(); i++) {
			View sectionView = inflater.inflate(R.layout.view_label_book_section, null, false);
			TextView sectionText = (TextView)sectionView.findViewById(R.id.tv_book_section);
			// The type is captured as final so each click listener keeps its own section.
			final String section = sectionLabel.getLabel().get(i).get(0).getType();
			sectionText.setText(sectionLabel.getLabel().get(i).get(0).getText());
			sectionLayout.addView(sectionView);
			sectionView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the label that is already selected does nothing, which avoids
					// refetching the section on screen.
					if (!v.isSelected()) {
						FetchBookTask task = new FetchBookTask(ctx, view, fm, true, false);
						task.fragmentResource = R.id.Linearshopfragment;
						task.isPromotion = false;
						task.isCat = true;
						task.act = (Activity)ctx;
						task.disableScrollling = true;
						task.onShopPage = true;
						task.execute(url,section, null, "1", Act_ShopFragment.itemPerPage, String.valueOf(WebServiceHandler.categoryType.NONE));
						// Scrolling to the top after starting the fetch shows the new section from
						// its first rows; this relies on ctx being an Activity that contains
						// R.id.scrollview.
						StickyScrollView sc = (StickyScrollView) ((Activity)ctx).findViewById(R.id.scrollview);
						sc.smoothScrollTo(0, 0);
						setSelected(v);
					}
				}
			});
			
			// The match ignores case; the label of the section being fetched starts out selected.
			if (section.equalsIgnoreCase(sections)){
			sectionView.setSelected(true);
			}
		}
	}

	/**
	 * Keeps at most one label selected: with three labels and the second selected, tapping the
	 * third clears the second and selects the third.
	 */
	public void setSelected(View v)
    {
       for (int i=0; i<sectionLayout.getChildCount() ; i++) {
            View child = sectionLayout.getChildAt(i);
            if (child.isSelected() && child!=v ) 
                child.setSelected(false);    
            if (child == v)
                v.setSelected(true);
        } 
    }
	
	public JSONSectionLabel getSectionLabel() {
		return sectionLabel;
	}
}
