/*
 * OrmLite entity for the auth table, holding only a persisted deviceId string.
 */
package com.quamera.bookstore.database;

import com.j256.ormlite.field.DatabaseField;

public class Table_Auth {
	
	@DatabaseField
	public String deviceId;
	
	// everything has to have an "empty" constructor
	Table_Auth() {
		
	}

	public Table_Auth(String deviceId) {
		super();
		this.deviceId = deviceId;
	}

	

}
