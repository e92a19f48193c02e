/*
 * Stand-in for AndPermission's install option: starts the system installer for an APK.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class InstallRequest {

    private final Activity activity;
    private File apk;

    InstallRequest(Activity activity) {
        this.activity = activity;
    }

    public InstallRequest a(File apk) {
        this.apk = apk;
        return this;
    }

    /**
     * Unlike the library, no install-packages permission is asked before installing.
     */
    public void f() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
