/*
 * Bare pair of public TextView references, powerview and dateview, with no behaviour.
 */
package com.minovel.holder;

import android.widget.TextView;

public class PowerHolder {
	public TextView powerview;
	public TextView dateview;

}
