package com.talvinor.dcloud.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvinor.dcloud.DcloudApplication;
import com.talvinor.dcloud.util.DeviceInfo;

/**
 * 全局首选项配置
 */
public class GlobalPrefs {
    // 全局
    private final static String prefsName = DeviceInfo.getPackageName().replace(".", "_") + "_global";

    /**
     * Both fields are static and set only inside getInstance, so the getters and setters fall back
     * to their null checks until getInstance has run once.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private static GlobalPrefs instance;

    private GlobalPrefs() {
    }

    /**
     * Not synchronized; the first call builds the instance and opens the preferences file named
     * from the package name, e.g. "a.b.c" becomes "a_b_c_global".
     */
    public static GlobalPrefs getInstance() {
        if (instance == null) {
            instance = new GlobalPrefs();
            prefs = DcloudApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        return instance;
    }

    public void putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            // commit writes synchronously and blocks the calling thread until the file is stored.
            editor.commit();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * 获取String值
     *
     * @param key        key in a key-value pair
     * @param defaultStr string value that should be returned in case key does not exist
     * @return value of the key
     */
    public String getString(String key, String defaultStr) {
        // Returns null rather than defaultStr when the preferences were never opened.
        if (prefs == null)
            return null;

        return prefs.getString(key, defaultStr);
    }

    /**
     * 获取boolean值
     *
     * @param key        key in a key-value pair
     * @param defaultVal boolean value that should be returned in case key does not exist
     * @return boolean value
     */
    public boolean getBoolean(String key, boolean defaultVal) {
        return prefs == null ? defaultVal : prefs.getBoolean(key, defaultVal);
    }
}
