/*
 * OrmLite entity for the category table: a caller-assigned integer id used as primary key, plus a
 * title.
 */
package com.quamera.bookstore.database;

import com.j256.ormlite.field.DatabaseField;

public class Table_Category {
	
	@DatabaseField(id = true)
	public int id;
	@DatabaseField
	public String title;
	
	// everything has to have an "empty" constructor
	Table_Category() {
		
	}

	public Table_Category(int id, String title) {
		super();
		this.id = id;
		this.title = title;
	}

	

}
