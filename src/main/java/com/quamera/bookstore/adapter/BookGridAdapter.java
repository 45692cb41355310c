/*
 * Adapter that fills a grid with one cell per book of a list it shares with its owner, holding a
 * reference rather than a copy. The grid may pass back an old cell to reuse, and each call rebinds
 * only the cell's title and thumbnail cover.
 */
package com.quamera.bookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamera.bookstore.R;
import com.quamera.bookstore.database.Table_Book;

import java.util.ArrayList;

/**
 * Books of the shop grid: each shows its cover and title.
 */
public class BookGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Table_Book> data;

	public BookGridAdapter(Context context, ArrayList<Table_Book> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Table_Book getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id moves to another book when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps the previous book's contents until they are rebound below, so
		// every shown field must be set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.book_grid_item, parent, false);
		}
		Table_Book book = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(book.title);
		// The thumbnail URL is used here, not cover; ImageLoader fills the cell asynchronously.
		ImageLoader.getInstance().displayImage(book.cover_thumb, (ImageView) convertView.findViewById(R.id.iv_cover));
		return convertView;
	}

	/**
	 * The list the grid shows; books added to it show after notifyDataSetChanged.
	 */
	public ArrayList<Table_Book> getData() {
		return data;
	}
}
