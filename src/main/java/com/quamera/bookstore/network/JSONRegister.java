/*
 * Gson model for a registration reply; fields are filled by their JSON names, and any missing from
 * the reply stay at 0 or null.
 */
package com.quamera.bookstore.network;

/**
 * Response model for user_register: success, a notice for success, and a message with the
 * messages array for failure.
 */
public class JSONRegister {
	/**
	 * An int flag that is 0 when the key is missing, so a reply without it reads the same as
	 * success 0.
	 */
	private int success;
	private String notice;
	private String message;
	private String[] messages;

	/**
	 * @return the success
	 */
	public int getSuccess() {
		return success;
	}

	/**
	 * @return the notice
	 */
	public String getNotice() {
		return notice;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the messages
	 */
	public String[] getMessages() {
		return messages;
	}
}
