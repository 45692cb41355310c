/*
 * Gson model for an image URL, set by name and null when absent.
 */
package com.quamera.bookstore.network;

/**
 * Model for a slider's slider_image object: the url of the image.
 */
public class JSONSliderImage {
	private String url;

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
}
