/*
 * HorizontalScrollView that forwards each scroll change to one optional listener after the
 * platform has done its own handling.
 */
package com.quamera.bookstore.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells its ScrollViewListener each scroll change.
 */
public class HorizontalScroll extends HorizontalScrollView {
	private ScrollViewListener scrollViewListener;

	public HorizontalScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// super runs first so the view's own state is updated before the listener sees the new
		// offsets; with no listener set, the view behaves like a plain HorizontalScrollView.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface ScrollViewListener {
		/**
		 * x and y are the new scroll offsets and oldx and oldy the previous ones, in pixels.
		 */
		public void onScrollChanged(HorizontalScroll scrollView, int x, int y, int oldx, int oldy);
	}
}
