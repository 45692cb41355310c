/*
 * Gson model whose message the reset screen shows as received; the message is null if the reply
 * lacks it.
 */
package com.quamera.bookstore.network;

/**
 * Response model for forgot_password: the message to show.
 */
public class JSONForgotPassword {
	private String message;

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
}
