package com.quamera.bookstore.network;

/**
 * Wrapper for a bare books array. setBooks stores the reference without copying.
 */
public class JSONBooks {
    private JSONBook[] books;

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
