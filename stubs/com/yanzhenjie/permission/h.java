/*
 * Stand-in for AndPermission's settings service: b() opens the app's details page in the system
 * settings, and h.a runs when the user comes back from it.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;

public class h {

    public interface a {
        void a();
    }

    private final Activity activity;
    private a comeback;

    h(Activity activity) {
        this.activity = activity;
    }

    public h a(a comeback) {
        this.comeback = comeback;
        return this;
    }

    public void b() {
        final a callback = comeback;
        PermissionActivity.pending = callback == null ? null : new Runnable() {
            @Override
            public void run() {
                callback.a();
            }
        };
        activity.startActivity(new Intent(activity, PermissionActivity.class));
    }
}
