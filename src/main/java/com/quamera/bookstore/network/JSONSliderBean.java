/*
 * Gson wrapper whose only field is the sliders array, which is null when the reply lacks it.
 */
package com.quamera.bookstore.network;

/**
 * Response model for slider: the sliders array.
 */
public class JSONSliderBean {
	private JSONSliders[] sliders;

	/**
	 * @return the sliders
	 */
	public JSONSliders[] getSliders() {
		return sliders;
	}
}
