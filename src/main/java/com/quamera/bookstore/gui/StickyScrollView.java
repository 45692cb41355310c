/*
 * ScrollView subclass that adds no behaviour; CustomScrollView creates it as its refreshable view
 * and passes on the layout's attributes.
 */
package com.quamera.bookstore.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view inside the shop page's CustomScrollView.
 */
public class StickyScrollView extends ScrollView {

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
