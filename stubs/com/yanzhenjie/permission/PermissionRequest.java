/*
 * Stand-in for AndPermission's runtime request: asks the system, through PermissionActivity, for
 * the permissions not yet granted, then gives the granted action the asked permissions or the
 * denied action those refused.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionRequest {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<String>();
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    PermissionRequest(Activity activity, String[]... groups) {
        this.activity = activity;
        for (String[] group : groups) {
            Collections.addAll(permissions, group);
        }
    }

    public PermissionRequest a(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest b(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    /** Starts the request. */
    public void i_() {
        // Unlike the library, no rationale is offered and the permissions are not checked against
        // the manifest before asking.
        ArrayList<String> asked = notGranted();
        if (asked.isEmpty()) {
            answered();
            return;
        }
        PermissionActivity.pending = new Runnable() {
            @Override
            public void run() {
                answered();
            }
        };
        activity.startActivity(new Intent(activity, PermissionActivity.class)
                .putStringArrayListExtra(PermissionActivity.PERMISSIONS, asked));
    }

    private ArrayList<String> notGranted() {
        ArrayList<String> refused = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                refused.add(permission);
            }
        }
        return refused;
    }

    private void answered() {
        List<String> refused = notGranted();
        if (refused.isEmpty()) {
            if (granted != null) {
                granted.onAction(permissions);
            }
        } else if (denied != null) {
            denied.onAction(refused);
        }
    }
}
