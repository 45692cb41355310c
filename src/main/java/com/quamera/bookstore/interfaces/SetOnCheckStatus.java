/*
 * Single-method callback that is notified when the user is active.
 */
package com.quamera.bookstore.interfaces;

public interface SetOnCheckStatus {
    public void onUserActive();
}
