package com.minovel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab host of the day tabs: the support library's FragmentTabHost, one Fragment a tab.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
