/*
 * Contract for fragments to build their views, attach UI callbacks and refresh displayed state.
 */
package com.quamera.bookstore.interfaces;

import android.view.View;

public interface CreateFragmentViewInterface {
    public void initView(View v);

    public void setUICallback();

    public void updateUI();
}
