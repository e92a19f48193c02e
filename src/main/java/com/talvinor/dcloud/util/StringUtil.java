package com.talvinor.dcloud.util;

import android.text.TextUtils;

public class StringUtil {
    /**
     * Check whether the given string is <code>null</code> or consists of
     * whitespace only.
     *
     * @param str the string to check (may be <code>null</code>)
     * @return <code>true</code> if the string is <code>null</code> or its
     * trimmed length is 0
     */
    public static boolean isBlank(String str) {
        // Null, "" and whitespace-only strings such as "  " count as blank.
        if (str == null || TextUtils.getTrimmedLength(str) == 0)
            return true;

        return false;
    }

}
