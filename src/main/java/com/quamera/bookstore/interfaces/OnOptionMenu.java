/*
 * Single-method callback that passes one boolean for setting the options menu.
 */
package com.quamera.bookstore.interfaces;

public interface OnOptionMenu {
    public void setOptionMenu(boolean mvalue);
}
