package com.minovel.library.util;

/**
 * The outcome of an asynchronous step; called off the UI thread.
 */
public interface Callback {
    void onSuccess(Object object);

    void onFail(Object object);
}
