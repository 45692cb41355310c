/*
 * Shows the books of one sub-category in a grid and loads further pages as the user scrolls near
 * the end. onCreate reads the sub-category id and names from the arguments and titles the action
 * bar "category | subcategory". onActivityCreated runs the first FetchBookTask and only then
 * attaches the scroll listener, whose LoadMoreBookTask reuses that task's parameters.
 */
package com.quamera.bookstore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quamera.bookstore.R;
import com.quamera.bookstore.gui.CustomGridView;
import com.quamera.bookstore.interfaces.OnChangeActionBar;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.thread.FetchBookTask;
import com.quamera.bookstore.thread.LoadMoreBookTask;
import com.quamera.bookstore.utility.Util;

public class Act_subCategoryFragment extends SherlockFragment implements AbsListView.OnScrollListener, OnChangeActionBar {

    private CustomGridView gridBook;
    private FetchBookTask fetchBookTask;
    private int subCategoryID;
    private String category, subCategory;
    private View loadingMoreView;

    private String url = "https://books.example/api/web_services/book_by_subcategories";

    /**
     * visibleThreshold is how close to the end a load starts; loading and previousTotal keep at
     * most one load-more request in flight.
     */
    private int visibleThreshold = 3, previousTotal = 0;
    private boolean loading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Bundle arguments = getArguments();
	subCategoryID = arguments.getInt("subcategoryId");
	category = arguments.getString("category");
	subCategory = arguments.getString("subcategory");
	Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), category + " | " + subCategory, true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.activity_ptr_grid, container, false);
	loadingMoreView = view.findViewById(R.id.load_more_layout);
	gridBook = (CustomGridView) view.findViewById(R.id.gv_book);
	gridBook.setScrollingCacheEnabled(true);
	return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	fetchBookTask = new FetchBookTask(getActivity(), gridBook, getFragmentManager(), true);
	fetchBookTask.fragmentResource = R.id.Linearsubcatfragment;
	fetchBookTask.execute(url, "book_list", String.valueOf(subCategoryID), String.valueOf(1), String.valueOf(10), String.valueOf(WebServiceHandler.categoryType.SUB_CATEGORY));

	gridBook.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	// A load counts as finished once the grid holds more items than before; loading starts true,
	// so nothing more is requested until the first page arrives.
	if (loading && totalItemCount > previousTotal) {
	    loading = false;
	    previousTotal = totalItemCount;
	}

	// With 10 items, 6 visible and the first visible at index 2, 10 - 6 = 4 is at most 3 + 2 = 5,
	// so the next page is requested. loading then stays true until the item count grows again.
	if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
	    LoadMoreBookTask loadMoreBookTask = new LoadMoreBookTask(getActivity(), gridBook, fetchBookTask.getFetchBookParams());
	    loadMoreBookTask.setLoadMoreView(loadingMoreView);
	    loadMoreBookTask.execute();
	    loading = true;
	}
    }

    @Override
    public void onResume() {
	super.onResume();
    }

	@Override
	public void changeActionBar() {
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), category + " | " + subCategory, true);
	}

}
