/*
 * Stand-in for AndPermission's bridge activity: asks the system for the permissions with
 * requestPermissions, or opens the app's details page in the system settings, and runs what is
 * pending when the answer comes back.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

public class PermissionActivity extends Activity {

    static final String PERMISSIONS = "permissions";

    static Runnable pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> permissions = getIntent().getStringArrayListExtra(PERMISSIONS);
        if (permissions != null) {
            requestPermissions(permissions.toArray(new String[0]), 1);
        } else {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)), 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        done();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        done();
    }

    private void done() {
        finish();
        Runnable answer = pending;
        pending = null;
        if (answer != null) {
            answer.run();
        }
    }
}
