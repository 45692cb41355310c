/*
 * Callbacks that set up quick actions, look up a book by its id, and attach an edit action to a
 * book.
 */
package com.quamera.bookstore.interfaces;

import com.quamera.bookstore.database.Table_Book;

public interface QuickActionListener {
    public void initQuickAction();

    public Table_Book getSelectedBook(int bookID);

    public void setEditActionListener(Table_Book book);
}
