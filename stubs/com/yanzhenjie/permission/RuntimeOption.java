/*
 * Stand-in for AndPermission's runtime option: a(groups...) builds a request, a() the settings
 * service.
 */
package com.yanzhenjie.permission;

import android.app.Activity;

public class RuntimeOption {

    private final Activity activity;

    RuntimeOption(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest a(String[]... groups) {
        return new PermissionRequest(activity, groups);
    }

    public h a() {
        return new h(activity);
    }
}
