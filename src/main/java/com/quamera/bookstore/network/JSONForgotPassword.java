package com.quamera.bookstore.network;

/**
 * Response model for forgot_password: success and the message to show.
 */
public class JSONForgotPassword {
	private int success;
	private String message;

	/**
	 * @return the success
	 */
	public int getSuccess() {
		return success;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
}
