package com.minovel.interfaces;

/**
 * A button of an AlertView was pressed. alert is the AlertView itself; position is the index of the
 * pressed button, or -1 for the cancel button.
 */
public interface OnAlertItemClickListener {

    void onAlertItemClick(Object alert, int position);
}
