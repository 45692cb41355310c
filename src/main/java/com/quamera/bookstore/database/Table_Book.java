/*
 * ORMLite-mapped row for a book that combines catalogue data from the server with local state:
 * ownership, download flags, file names, coupon and transaction values. The fields are public and
 * set directly or through the long constructor. Identity is the id alone, so equals and hashCode
 * ignore every other field.
 */
package com.quamera.bookstore.database;

import com.j256.ormlite.field.DatabaseField;

public class Table_Book {
	
	/**
	 * Primary key: ORMLite updates rows by it, and equals and hashCode use it as well.
	 */
	@DatabaseField(id = true)
	public int id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String author;
	@DatabaseField
	public String isbn;
	@DatabaseField
	public String publisher;
	@DatabaseField
	public int pages;
	@DatabaseField
	public String description;
	@DatabaseField
	public int release_year;
	@DatabaseField
	public long price;
	@DatabaseField
	public String cover;
	@DatabaseField
	public String cover_thumb;
	@DatabaseField
	public String cover_small;
	@DatabaseField
	public String download_url;
	@DatabaseField
	public String download_epub_url;
	@DatabaseField
	public String download_preview_url;
	@DatabaseField
	public boolean is_owned;
	@DatabaseField
	public boolean is_downloaded;
	@DatabaseField
	public boolean is_downloaded_epub;
	@DatabaseField
	public String epub_name;
	@DatabaseField
	public String pdf_name;
	@DatabaseField
	public String file_name;
	@DatabaseField
	public String key;
	@DatabaseField
	public int category_id;
	@DatabaseField
	public String section;
	@DatabaseField
	public int subcategory_id;
	@DatabaseField
	public boolean isPurchased;
	@DatabaseField
	public boolean useCoupon;
	@DatabaseField
	public String coupon;
	@DatabaseField
	public long priceAfterCoupon;
	@DatabaseField
	public int transactionId;
	
	// everything has to have an "empty" constructor
	public Table_Book() {
		
	}

	/**
	 * This constructor leaves isPurchased, useCoupon, priceAfterCoupon and transactionId at false
	 * and 0 until they are set separately.
	 */
	public Table_Book(int id, String title, String author, String isbn,
			String publisher, int pages, String description, int release_year,
			long price, String cover, String download_url,
			String download_epub_url, String download_preview_url,
			String coupon, boolean is_owned, boolean is_downloaded,
			String epub_name, String pdf_name, String file_name, String key,
			String cover_thumb, String cover_small, boolean is_downloaded_epub,
			int category_id, String section, int subcategory_id) {
		super();
		this.id = id;
		this.title = title;
		this.author = author;
		this.isbn = isbn;
		this.publisher = publisher;
		this.pages = pages;
		this.description = description;
		this.release_year = release_year;
		this.price = price;
		this.cover = cover;
		this.download_url = download_url;
		this.download_epub_url = download_epub_url;
		this.download_preview_url = download_preview_url;
		this.coupon = coupon;
		this.is_owned = is_owned;
		this.is_downloaded = is_downloaded;
		this.epub_name = epub_name;
		this.pdf_name = pdf_name;
		this.file_name = file_name;
		this.key = key;
		this.cover_thumb = cover_thumb;
		this.cover_small = cover_small;
		this.is_downloaded_epub = is_downloaded_epub;
		this.category_id = category_id;
		this.section = section;
		this.subcategory_id = subcategory_id;
	}

	/**
	 * The stored PDF name, or "<id>.pdf" when none is stored.
	 */
	public String getRealPDFName() {
		// For example, id 42 with no stored name gives "42.pdf"; a stored name is returned
		// unchanged, with no extension added.
		return (pdf_name == null || pdf_name.equals("")) ? id + ".pdf" : pdf_name;
	}

	/**
	 * The stored EPUB name, or "<id>.epub" when none is stored.
	 */
	public String getRealEpubName() {
		// For example, id 42 with no stored name gives "42.epub".
		return (epub_name == null || epub_name.equals("")) ? id + ".epub" : epub_name;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public void setUseCoupon(boolean useCoupon) {
		this.useCoupon = useCoupon;
	}

	@Override
	public boolean equals(Object o) {
		// Two instances with the same id are equal even when their other fields differ, so
		// collection lookups and removes treat a stale copy and a fresh one as the same book.
		return o instanceof Table_Book && ((Table_Book) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returning id keeps hashCode consistent with the id-only equals.
		return id;
	}
}
