/*
 * Pull-to-refresh wrapper for the shop page that supplies its own inner scroll view and shows a
 * load-more layout while a refresh runs. The library calls createRefreshableView during
 * construction and calls onRefreshing and onReset as a refresh starts and ends. Each override
 * calls super first, so the library's state changes happen before the layout is toggled.
 */
package com.quamera.bookstore.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quamera.bookstore.R;

/**
 * Pull-to-refresh scroll view of the shop page. Its refreshable view is a StickyScrollView with the
 * id R.id.scrollview, and the load-more layout set on it is shown for as long as a refresh runs.
 */
public class CustomScrollView extends PullToRefreshScrollView {
	private RelativeLayout loadMoreLayout;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		StickyScrollView scrollView = new StickyScrollView(context, attrs);
		// A fixed id lets findViewById locate the inner view and lets Android save and restore its
		// scroll position.
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	/**
	 * This may be set at any time, or never, because both hooks skip a null layout.
	 */
	public void setLoadMoreLayout(RelativeLayout loadMoreLayout) {
		this.loadMoreLayout = loadMoreLayout;
	}

	@Override
	protected void onRefreshing(boolean doScroll) {
		super.onRefreshing(doScroll);
		if (loadMoreLayout != null) {
			loadMoreLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		if (loadMoreLayout != null) {
			loadMoreLayout.setVisibility(View.GONE);
		}
	}
}
