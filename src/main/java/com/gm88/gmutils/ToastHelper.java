/*
 * Shows a short Toast from any thread by posting it to the main looper.
 */
package com.gm88.gmutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {

    /**
     * 在UI线程显示短提示
     */
    public static void toast(final Context context, final String msg) {
        // Because the toast is posted, it appears later on the main thread, after this method has
        // already returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
