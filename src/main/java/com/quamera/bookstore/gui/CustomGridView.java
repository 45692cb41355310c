/*
 * GridView that carries paging state for its listing in three plain fields. It has no logic of its
 * own, so whoever loads pages must read and update them, because the view never changes them.
 */
package com.quamera.bookstore.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView of books that remembers how far its listing is loaded: the last page loaded, the number
 * of pages and the book section the pages come from.
 */
public class CustomGridView extends GridView {
	/**
	 * Stays 0 until set.
	 */
	private int pageLoaded;
	/**
	 * Also 0 until set, so a check of pageLoaded < totalPage is false before the first load.
	 */
	private int totalPage;
	private String bookSection;

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getPageLoaded() {
		return pageLoaded;
	}

	public void setPageLoaded(int pageLoaded) {
		this.pageLoaded = pageLoaded;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public String getBookSection() {
		return bookSection;
	}

	public void setBookSection(String bookSection) {
		this.bookSection = bookSection;
	}
}
