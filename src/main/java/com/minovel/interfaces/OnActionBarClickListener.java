package com.minovel.interfaces;

/**
 * Clicks on the two title-bar icons (iv_back, iv_menu) of BaseActionBarActivity.
 */
public interface OnActionBarClickListener {

    void BackButtonClick();

    void MenuButtonClick();
}
