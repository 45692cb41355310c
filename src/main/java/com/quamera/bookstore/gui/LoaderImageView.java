/*
 * ImageView built in code from a URL. It stretches its picture to fill its bounds and starts an
 * asynchronous load in the constructor, so ImageLoader must already be initialised.
 */
package com.quamera.bookstore.gui;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that loads its picture from a URL through Universal Image Loader.
 */
public class LoaderImageView extends ImageView {

	public LoaderImageView(Context context, String url) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(url, this);
	}
}
