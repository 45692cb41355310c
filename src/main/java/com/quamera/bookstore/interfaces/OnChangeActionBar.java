/*
 * Single-method callback that asks the implementer to change its action bar.
 */
package com.quamera.bookstore.interfaces;

public interface OnChangeActionBar {
    public void changeActionBar();
}
