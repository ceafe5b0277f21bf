package com.minovel.interfaces;

/**
 * An AlertView was dismissed; alert is the AlertView itself.
 */
public interface OnDismissListener {

    void onDismiss(Object alert);
}
