/*
 * Stand-in for the QR library's display helper: keeps the screen's display metrics that the
 * scanner sizes its frame by.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class b {

    static DisplayMetrics metrics;

    public static void a(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }
}
