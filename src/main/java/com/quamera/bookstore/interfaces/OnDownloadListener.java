/*
 * Callbacks that start PDF or EPUB downloads of a book and wire the book to its two download
 * button views.
 */
package com.quamera.bookstore.interfaces;

import android.view.View;

import com.quamera.bookstore.database.Table_Book;

public interface OnDownloadListener {

    public void downloadPDF(Table_Book book);

    public void downloadEPUB(Table_Book book);

    public void initDownloadButton(Table_Book book, View pdf, View epub);
}
