/*
 * Callbacks that open a book as PDF or EPUB and set up the book's two read button views.
 */
package com.quamera.bookstore.interfaces;

import android.view.View;

import com.quamera.bookstore.database.Table_Book;

public interface OnReadListener {

    public void readPDF(Table_Book book);

    public void readEPUB(Table_Book book);

    public void initReadButton(Table_Book book, View pdf, View epub);
}
