/*
 * Abstract list adapter base that keeps the Context passed in at construction and looks up string
 * resources through it.
 */
package com.minovel.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 
 * 适配器基类
 *
 */
public abstract class BaseAdapters extends BaseAdapter {

	protected Context context;

	public BaseAdapters(Context context) {

		this.context = context;
	}

	public String getString(int id) {
		return context.getString(id);
	}
}
