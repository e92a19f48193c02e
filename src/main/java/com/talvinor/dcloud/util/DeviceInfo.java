/*
 * Reads the version name, the SDK level and the package name of the running app through the
 * application instance.
 */
package com.talvinor.dcloud.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.talvinor.dcloud.DcloudApplication;

/**
 * 设备信息
 */
public class DeviceInfo {

    public static String getVersionName() {
        String version = "";
        try {
            version = DcloudApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName() {
        return DcloudApplication.getInstance().getPackageName();
    }

}
