/*
 * Shows short toasts from any thread. On the main thread the toast is made at once; otherwise the
 * call is posted to a handler on the main looper, created on first use.
 */
package com.minovel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast. Calls from other threads are posted to the main thread.
 */
public class ToastUtil {

    private static Handler mainHandler;

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The lock keeps two background threads from both creating the handler; the one handler is
        // then shared by all later calls.
        synchronized (ToastUtil.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
