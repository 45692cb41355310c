/*
 * ORMLite row for a subcategory, keyed by id and pointing to its parent through parentId.
 */
package com.quamera.bookstore.database;

import com.j256.ormlite.field.DatabaseField;

public class Table_SubCategory {
	
	@DatabaseField(id = true)
	public int id;
	@DatabaseField
	public String title;
	/**
	 * The parent's id; nothing here checks that the parent exists.
	 */
	@DatabaseField
	public int parentId;
	
	// everything has to have an "empty" constructor
	Table_SubCategory() {
		
	}

	public Table_SubCategory(int id, String title, int parentId) {
		super();
		this.id = id;
		this.title = title;
		this.parentId = parentId;
	}

}
