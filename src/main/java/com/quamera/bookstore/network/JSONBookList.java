package com.quamera.bookstore.network;

/**
 * Response model for one page of books, with type, total_pages and success. getBooks returns the
 * stored array itself, so a caller's change is seen by every holder.
 */
public class JSONBookList {
    private JSONBook[] books;
    private String type;
    private int total_pages;
    private int success;

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the total_pages
     */
    public int getTotal_pages() {
        return total_pages;
    }

    /**
     * @param total_pages the total_pages to set
     */
    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    /**
     * @return the success
     */
    public int getSuccess() {
        return success;
    }

    /**
     * @param success the success to set
     */
    public void setSuccess(int success) {
        this.success = success;
    }

    /**
     * @return the books
     */
    public JSONBook[] getBooks() {
        return books;
    }

    /**
     * @param books the books to set
     */
    public void setBooks(JSONBook[] books) {
        this.books = books;
    }
}
