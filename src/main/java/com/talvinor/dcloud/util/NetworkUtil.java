/*
 * Reports whether the Wi-Fi or the mobile network is connected, using the application context.
 */
package com.talvinor.dcloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvinor.dcloud.DcloudApplication;

/**
 * 网络工具
 */
public class NetworkUtil {
    public static boolean isNetworkAvailable() {
        Context context = DcloudApplication.getInstance();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, the network counts as unavailable.
        if (connectivity == null)
            return false;

        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A connected Wi-Fi network wins; otherwise the result is the mobile state, and a missing
        // network info counts as disconnected. For example, Wi-Fi present but down with mobile
        // connected gives true.
        if (wifiInfo != null) {
            if (wifiInfo.isConnected())
                return true;

            if (mobileInfo == null)
                return false;

            return mobileInfo.isConnected();
        }

        if (mobileInfo == null)
            return false;

        return mobileInfo.isConnected();
    }
}
