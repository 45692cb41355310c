package com.quamera.bookstore;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name string, prefixed with the app package.
         */
        public static final String C2D_MESSAGE="com.quamera.bookstore.permission.C2D_MESSAGE";
    }
}
