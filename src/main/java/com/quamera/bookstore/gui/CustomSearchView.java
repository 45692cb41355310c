/*
 * SearchView that records each listener as it is set, because the platform SearchView offers
 * setters for these listeners but no getters. Each override passes the listener to super first, so
 * behaviour is unchanged, and then stores it.
 */
package com.quamera.bookstore.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

/**
 * SearchView that keeps the query-text, search-click and close listeners it is given, so another
 * search view can be given the same ones.
 */
public class CustomSearchView extends SearchView {
	private OnQueryTextListener queryTextListener;
	private OnClickListener clickListener;
	private OnCloseListener closeListener;

	public CustomSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnQueryTextListener(OnQueryTextListener listener) {
		super.setOnQueryTextListener(listener);
		this.queryTextListener = listener;
	}

	@Override
	public void setOnSearchClickListener(OnClickListener listener) {
		super.setOnSearchClickListener(listener);
		this.clickListener = listener;
	}

	@Override
	public void setOnCloseListener(OnCloseListener listener) {
		super.setOnCloseListener(listener);
		this.closeListener = listener;
	}

	/**
	 * Each getter returns null until its matching setter has been called, and otherwise the last
	 * value set.
	 */
	public OnQueryTextListener getQueryTextListener() {
		return queryTextListener;
	}

	public OnClickListener getClickListener() {
		return clickListener;
	}

	public OnCloseListener getCloseListener() {
		return closeListener;
	}
}
