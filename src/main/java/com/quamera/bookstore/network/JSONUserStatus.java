/*
 * Gson model of a status reply: an int success flag and the status string, both filled by name and
 * left at 0 or null when the reply lacks them.
 */
package com.quamera.bookstore.network;

/**
 * Response model for get_status_user: success and the user's status, "active", "deactive" or
 * "suspend".
 */
public class JSONUserStatus {
	private int success;
	private String user;

	/**
	 * @return the success
	 */
	public int getSuccess() {
		return success;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}
}
