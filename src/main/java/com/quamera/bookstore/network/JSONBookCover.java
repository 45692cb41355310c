/*
 * Holds the picture_filename object of a book cover, read and set through one getter and setter
 * pair.
 */
package com.quamera.bookstore.network;

public class JSONBookCover {
    private JSONBookPictureFileName picture_filename;

    public JSONBookPictureFileName getPicture_filename() {
        return picture_filename;
    }

    public void setPicture_filename(JSONBookPictureFileName picture_filename) {
        this.picture_filename = picture_filename;
    }
}
