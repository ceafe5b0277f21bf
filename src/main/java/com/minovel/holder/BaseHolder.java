package com.minovel.holder;

import android.content.Context;
import android.view.View;

/**
 * Base of the view holders that wrap part of a screen.
 */
public class BaseHolder {

    protected Context context;

    public BaseHolder(Context context) {
        this.context = context;
    }

    /**
     * Gives listener to every view with one of ids found under root; ids that are not there are
     * skipped.
     */
    protected void setOnClick(View root, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
