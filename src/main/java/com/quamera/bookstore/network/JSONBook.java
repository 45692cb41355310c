/*
 * Gson model for a book as the server sends it. Gson fills the private fields by name, so each
 * field name must match its JSON key exactly, and the class exposes them only through getters.
 * Fields missing from the reply stay null or 0. Its shape differs from Table_Book, for example in
 * a nested cover.
 */
package com.quamera.bookstore.network;

/**
 * Model for one book of a books array. release_year is kept as the string the server sends.
 */
public class JSONBook {
	private int id;
	private String title;
	private String author;
	private String isbn;
	private String publisher;
	private int pages;
	private String description;
	private String release_year;
	/**
	 * Must be an integral JSON number; a fractional one makes Gson fail the parse, which
	 * HTTPRequest turns into null.
	 */
	private long price;
	/**
	 * A nested object, not a URL string as in Table_Book.
	 */
	private JSONBookCover cover;
	private String download_url;
	private String download_epub_url;
	private String download_preview_url;
	private String epub_name;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @return the isbn
	 */
	public String getIsbn() {
		return isbn;
	}

	/**
	 * @return the publisher
	 */
	public String getPublisher() {
		return publisher;
	}

	/**
	 * @return the pages
	 */
	public int getPages() {
		return pages;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the release_year
	 */
	public String getRelease_year() {
		return release_year;
	}

	/**
	 * @return the price
	 */
	public long getPrice() {
		return price;
	}

	/**
	 * @return the cover
	 */
	public JSONBookCover getCover() {
		return cover;
	}

	/**
	 * @return the download_url
	 */
	public String getDownload_url() {
		return download_url;
	}

	/**
	 * @return the download_epub_url
	 */
	public String getDownload_epub_url() {
		return download_epub_url;
	}

	/**
	 * @return the download_preview_url
	 */
	public String getDownload_preview_url() {
		return download_preview_url;
	}

	/**
	 * @return the epub_name
	 */
	public String getEpub_name() {
		return epub_name;
	}
}
