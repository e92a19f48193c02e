package com.talvinor.dcloud.util;

import android.Manifest;

/**
 * 常用权限分类
 */

public final class PermissionConstants {

    /**
     * 权限分类
     */
    public static final class PermissionGroups {
        /**
         * 相机权限
         */
        public static final String CAMERA_PERMISSIONS[] = {
                Manifest.permission.CAMERA
        };
        /**
         * 手机状态权限
         */
        public static final String PHONE_STATE_PERMISSIONS[] = {
                Manifest.permission.READ_PHONE_STATE
        };

        /**
         * 存储权限（包括读写）
         */
        public static final String STORAGE_PERMISSIONS[] = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

}
