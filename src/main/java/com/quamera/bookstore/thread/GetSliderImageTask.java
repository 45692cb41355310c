/*
 * Fetches the slider image list in the background and hands the resulting array to a listener on
 * the main thread. The listener must be set before execute; if the service returns null, images
 * stays null and null is what the listener receives.
 */
package com.quamera.bookstore.thread;

import android.os.AsyncTask;

import com.quamera.bookstore.network.JSONSliderBean;
import com.quamera.bookstore.network.JSONSliders;
import com.quamera.bookstore.network.WebServiceHandler;

public class GetSliderImageTask extends AsyncTask<Void, Void, Void> {

	private SetOnLoadSliderImage onLoadSliderImage;
	private JSONSliders[] images;
	
	@Override
	protected Void doInBackground(Void... params) {
		WebServiceHandler ws = new WebServiceHandler();
		JSONSliderBean sliders = ws.fetchSlider();
		if (sliders != null)
			images = sliders.getSliders();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onLoadSliderImage.onLoadSliderImageFinish(images);
	}
	
	public int getSliderCount() {
		return images.length;
	}
	
	public void setOnLoadSliderImage(SetOnLoadSliderImage onLoadSliderImage) {
		this.onLoadSliderImage = onLoadSliderImage;
	}
	
	public interface SetOnLoadSliderImage {
		
		public void onLoadSliderImageFinish(JSONSliders[] images);
		
	}

}
