/*
 * Callback with no arguments for handling a book removal.
 */
package com.quamera.bookstore.interfaces;

public interface OnRemoveBookListener {
    public void onRemove();
}
