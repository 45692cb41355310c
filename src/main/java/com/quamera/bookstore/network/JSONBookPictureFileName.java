/*
 * Gson model holding one image URL, set by name and null when the key is absent.
 */
package com.quamera.bookstore.network;

/**
 * Model for a cover's picture_filename object: the url of the full-size image.
 */
public class JSONBookPictureFileName {
	private String url;

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
}
