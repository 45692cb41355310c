/*
 * Pager adapter that builds each slider page on demand as a cropped ImageView and loads its
 * picture asynchronously from the slider's URL. The pager decides when pages live: instantiateItem
 * adds the view to the container and returns it as the page key, and destroyItem removes it.
 */
package com.quamera.bookstore.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamera.bookstore.network.JSONSliders;

/**
 * Pages of the shop's slider: one image per slider entry, loaded from its URL.
 */
public class SlideImageAdapter extends PagerAdapter {
	private Activity activity;
	private JSONSliders[] sliders;

	public SlideImageAdapter(Activity activity, JSONSliders[] sliders) {
		this.activity = activity;
		this.sliders = sliders;
	}

	@Override
	public int getCount() {
		return sliders.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so comparing identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Each entry must have a slider_image; its url is handed to ImageLoader, which fills the
		// view later.
		ImageLoader.getInstance().displayImage(sliders[position].getSlider_image().getUrl(), image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
