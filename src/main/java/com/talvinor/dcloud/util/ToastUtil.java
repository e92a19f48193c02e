/*
 * Shows short toasts from any thread by posting to the main looper and reusing one Toast, so a new
 * message replaces the one on screen and does not queue behind it.
 */
package com.talvinor.dcloud.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvinor.dcloud.DcloudApplication;

public class ToastUtil {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Object toastLock = new Object();
    private static Toast toast = null;

    public static void show(CharSequence msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    private static void showToast(final CharSequence msg, final int duration) {
        // A null message or the empty string is dropped before anything is posted.
        if (null == msg || msg.equals(""))
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (toastLock) {
                    if (toast != null) {
                        toast.setText(msg);
                        toast.setDuration(duration);
                    } else {
                        // The toast is created once from the application context and kept in the
                        // static field for every later message.
                        toast = Toast.makeText(DcloudApplication.getInstance().getApplicationContext(), msg, duration);
                    }
                    toast.show();
                }
            }
        });
    }
}
