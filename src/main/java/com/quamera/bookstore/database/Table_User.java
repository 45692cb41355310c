/*
 * OrmLite entity for one user record, keyed by a caller-supplied uid. It stores the token, name,
 * email, password, pdf_pass and old_pdf_pass as columns. The full constructor sets every field;
 * OrmLite uses the empty one when reading rows.
 */
package com.quamera.bookstore.database;

import com.j256.ormlite.field.DatabaseField;

public class Table_User {
	
	@DatabaseField(id = true)
	public int uid;
	@DatabaseField
	public String access_token;
	@DatabaseField
	public String name;
	@DatabaseField
	public String pdf_pass;
	@DatabaseField
	public String old_pdf_pass;
	@DatabaseField
	public String email;
	@DatabaseField
	public String password;
	
	// everything has to have an "empty" constructor
	Table_User() {
		
	}

	public Table_User(int uid, String access_token, String name,
			String pdf_pass, String old_pdf_pass, String email, String password) {
		super();
		this.uid = uid;
		this.access_token = access_token;
		this.name = name;
		this.pdf_pass = pdf_pass;
		this.old_pdf_pass = old_pdf_pass;
		this.email = email;
		this.password = password;
	}

	

}
