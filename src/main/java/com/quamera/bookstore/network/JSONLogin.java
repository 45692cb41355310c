package com.quamera.bookstore.network;

/**
 * Declares the fields of a login response without accessors, so only reflection can read or fill
 * them.
 */
public class JSONLogin {
    private String status;
    private int uid;
    private String name;
    private String type;
    private String pdfpass;
    private String access_token;
    private int success;
    private String message;

}
