/*
 * Shows one category: a row of its subcategories read from the local database and a grid of its
 * books fetched page by page from the web service. The categoryId and categoryName arguments are
 * read in onCreate, before onCreateView queries the subcategories. onActivityCreated starts the
 * first-page FetchBookTask and registers this fragment as the grid's scroll listener. onScroll
 * then starts a LoadMoreBookTask from that task's parameters when the user nears the end. Tapping
 * a subcategory puts a subcategory fragment over the child container on the back stack.
 */
package com.quamera.bookstore.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.quamera.bookstore.Act_Dashboard;
import com.quamera.bookstore.R;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_SubCategory;
import com.quamera.bookstore.gui.CustomGridView;
import com.quamera.bookstore.interfaces.OnChangeActionBar;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.thread.FetchBookTask;
import com.quamera.bookstore.thread.LoadMoreBookTask;
import com.quamera.bookstore.utility.Util;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class Act_CategoryFragment extends SherlockFragment implements AbsListView.OnScrollListener, OnChangeActionBar{
	
	/**
	 * Prefix to which getURL appends a method name such as "book_categories".
	 */
	static final String baseURL = WebServiceHandler.baseURL;
	private List<Table_SubCategory> subCategories;
	private CustomGridView gridBook;
	private FetchBookTask fetchBook;
	private View loadingMoreView;
	/**
	 * Overwritten in onCreate; Bundle.getInt yields 0 when the key is missing.
	 */
	private int categoryId = 1;
	private String categoryName;
	/**
	 * Passed to Util.getAvailableItem to get the page size sent with the first fetch.
	 */
	private int BOOK_GRID_ITEM = 5;
	/**
	 * Number of items left below the visible window at which the next page is requested.
	 */
	private int visibleThreshold = 3;
	private int previousTotal = 0;
	/**
	 * True while a page request is pending; it starts true so no extra load fires before the first
	 * page arrives.
	 */
	private boolean loading = true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		// Arguments are required here; a null bundle throws.
		categoryId = args.getInt("categoryId");
		categoryName = args.getString("categoryName");
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), categoryName, true);
	    
	}
	
	private void showSubCategories(View v) {
		DatabaseHelper dHelper = new DatabaseHelper(getActivity());
		try {
			Dao<Table_SubCategory, Integer> dao = dHelper.getDao_Table_SubCategory();
			// Only rows whose parentId equals this category are loaded, sorted by title ascending.
			subCategories = dao.queryBuilder().orderBy("title", true)
					.where().eq("parentId", categoryId).query();
		} catch (SQLException e) {}
		
		LinearLayout subCategoriesContainer = (LinearLayout) v.findViewById(R.id.LinearShop);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i=0; i<subCategories.size(); i++) {
			// Final so each click listener captures its own subcategory rather than the loop
			// index.
			final Table_SubCategory subcategory = subCategories.get(i);
			View view = inflater.inflate(R.layout.view_section_item, subCategoriesContainer, false);
			TextView tvSubCategory = (TextView) view.findViewById(R.id.tv_section);
			tvSubCategory.setText(subcategory.title);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
					args.putInt("subcategoryId", subcategory.id);
					args.putString("category", categoryName);
					args.putString("subcategory", subcategory.title);
					Fragment subCategoryFragment = new Act_subCategoryFragment();
					subCategoryFragment.setArguments(args);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					// add rather than replace keeps this view underneath, and the back stack entry
					// lets Back remove the subcategory screen.
					ft.add(R.id.shop_fragment_child_container, subCategoryFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			subCategoriesContainer.addView(view);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.book_subcat, container, false);
		Act_Dashboard.selectedCategory = categoryName;
		gridBook = (CustomGridView) v.findViewById(R.id.gv_book);
    	LinearLayout.LayoutParams llpSection = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    	llpSection.setMargins(5, 0, 5, 0);
    	loadingMoreView = v.findViewById(R.id.load_more_layout);
    	showSubCategories(v);
		Util.setHorizontalScrollArrow(getActivity(), v, R.id.bottom, R.id.leftArrow, R.id.rightArrow);
		return v;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fetchBook = new FetchBookTask(getActivity(), gridBook, getFragmentManager(), true, false);
		fetchBook.fragmentResource = R.id.booksubcat;
		fetchBook.isPromotion = false;
		fetchBook.act = getActivity();
		fetchBook.isSubCat = false;
		fetchBook.isCat = false;
    	// The arguments are the URL, the method name, the category id, page "1", the page size and
    	// the category type as text.
    	fetchBook.execute(getURL("book_categories"), "book_categories", String.valueOf(categoryId), "1", String.valueOf(Util.getAvailableItem(getActivity(),BOOK_GRID_ITEM)), WebServiceHandler.categoryType.CATEGORY.toString());
		gridBook.setOnScrollListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Looks up activity views with ids 201 through 204 (200 + i for i = 1..4) and sets each to a
	 * near-white color.
	 */
	public void whiteAll() {
		for (int i = 1; i < 5; i++) {
			TextView x = (TextView) getActivity().findViewById(200 + i);
			x.setTextColor(Color.rgb(248, 248, 255));
		}
	}

	/**
	 * Builds a black ImageView that stretches its image to fill a FrameLayout parent.
	 */
	public View makeView() {
		ImageView i = new ImageView(getActivity());
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		return i;
	}
	
	private String getURL(String method) {
		return (baseURL + method);
	}
	
	// On Create Options Menu
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    
	    if(menu!=null) {
	    	try { menu.findItem(R.id.search_menu).setVisible(false); } catch (Exception e) {}
	    }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * For example, loading is cleared once totalItemCount rises above previousTotal, say to 20.
	 * With 8 visible items and firstVisibleItem 10, 20 - 8 = 12 is at most 10 + 3 = 13, so another
	 * page is requested, and loading stays true until the total grows past 20.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loading) {
	        if (totalItemCount > previousTotal) {
	            loading = false;
	            previousTotal = totalItemCount;
	        }
	    }
	    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
	    	// Each trigger builds a new task from the first fetch's parameters and shows
	    	// loadingMoreView during the load.
	    	LoadMoreBookTask loadMoreBookTask = new LoadMoreBookTask(getActivity(),gridBook,fetchBook.getFetchBookParams());
	    	loadMoreBookTask.setLoadMoreView(loadingMoreView);
	    	loadMoreBookTask.execute();
	    	loading = true;
	    }
	}

	@Override
	public void changeActionBar() {		
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), categoryName, true);
	}
}
