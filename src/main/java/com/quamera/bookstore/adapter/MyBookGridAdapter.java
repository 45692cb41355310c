/*
 * Adapter for the user's own books. It does no reading or downloading itself but hands each item's
 * buttons to listeners set from outside. getView hides every per-item control, lets the listener
 * for the current BookState choose which format buttons show, and binds clicks that check the
 * state when they happen. The read or download listener, editAction and quickActionListener must
 * be set before the grid draws or is tapped, or those calls throw NullPointerException.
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
import com.quamera.bookstore.interfaces.OnDownloadListener;
import com.quamera.bookstore.interfaces.OnReadListener;
import com.quamera.bookstore.interfaces.QuickActionListener;

import java.util.List;

import net.londatiga.android.QuickAction;

/**
 * Books of My Library (READ, the default) or of Download (DOWNLOAD). Each item has a PDF and an
 * EPUB button in R.id.read_container: the read or download listener decides which show, and a tap
 * reads or downloads that format. In edit mode each item also shows a remove control that opens
 * the edit QuickAction for its book.
 */
public class MyBookGridAdapter extends BaseAdapter {
	public enum BookState {
		READ, DOWNLOAD
	}

	private Context context;
	private int layoutResource;
	private List<Table_Book> data;
	/**
	 * Clicks read this at the moment they happen, but button visibility follows a change only
	 * after getView runs again.
	 */
	private BookState bookState = BookState.READ;
	/**
	 * Like bookState, a change shows only on the next bind, for example after
	 * notifyDataSetChanged.
	 */
	private boolean edit;
	private QuickAction editAction;
	private QuickActionListener quickActionListener;
	private OnReadListener readListener;
	private OnDownloadListener downloadListener;

	public MyBookGridAdapter(Context context, int layoutResource, List<Table_Book> data) {
		this.context = context;
		this.layoutResource = layoutResource;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResource, parent, false);
		}
		final Table_Book book = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(book.title);
		((TextView) convertView.findViewById(R.id.tv_author)).setText(book.author);
		ImageLoader.getInstance().displayImage(book.cover, (ImageView) convertView.findViewById(R.id.iv_cover));

		// The container is hidden on every bind so a recycled cell never shows another book's
		// opened buttons.
		convertView.findViewById(R.id.read_container).setVisibility(View.GONE);
		View pdf = convertView.findViewById(R.id.btn_pdf);
		View epub = convertView.findViewById(R.id.btn_epub);
		// Both buttons start hidden, and the listener call below decides which of them to show for
		// this book.
		pdf.setVisibility(View.GONE);
		epub.setVisibility(View.GONE);
		if (bookState == BookState.DOWNLOAD) {
			downloadListener.initDownloadButton(book, pdf, epub);
		} else {
			readListener.initReadButton(book, pdf, epub);
		}
		// book is final and captured per bind, and each rebind replaces these listeners, so a tap
		// always acts on the book the cell now shows.
		pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bookState == BookState.DOWNLOAD) {
					downloadListener.downloadPDF(book);
				} else {
					readListener.readPDF(book);
				}
			}
		});
		epub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bookState == BookState.DOWNLOAD) {
					downloadListener.downloadEPUB(book);
				} else {
					readListener.readEPUB(book);
				}
			}
		});

		View remove = convertView.findViewById(R.id.btn_remove);
		// Tapping first points quickActionListener at this book and then shows the shared
		// editAction anchored to the tapped view, so the listener is set before the popup appears.
		remove.setVisibility(edit ? View.VISIBLE : View.GONE);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quickActionListener.setEditActionListener(book);
				editAction.show(v);
			}
		});
		return convertView;
	}

	/**
	 * Hides the format buttons of the item last tapped; null when none was tapped yet.
	 */
	public void clearLastItemClick(View lastItemClick) {
		// Only the container is hidden; the format buttons inside keep their visibility until the
		// next bind.
		if (lastItemClick != null) {
			lastItemClick.findViewById(R.id.read_container).setVisibility(View.GONE);
		}
	}

	public List<Table_Book> getData() {
		return data;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public void setBookState(BookState bookState) {
		this.bookState = bookState;
	}

	public void setEditAction(QuickAction editAction) {
		this.editAction = editAction;
	}

	public void setQuickActionListener(QuickActionListener quickActionListener) {
		this.quickActionListener = quickActionListener;
	}

	public void setReadListener(OnReadListener readListener) {
		this.readListener = readListener;
	}

	public void setDownloadListener(OnDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}
}
