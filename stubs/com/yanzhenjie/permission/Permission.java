/*
 * Stand-in for AndPermission's Permission: the permission groups and their readable names.
 */
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    public static final class Group {
        /** Camera. */
        public static final String[] b = {Manifest.permission.CAMERA};
    }

    /** One readable name per permission group, without repeats. */
    public static List<String> transformText(Context context, List<String> permissions) {
        // Ignores the context and names only three groups in fixed text; the library reads
        // localized names from its resources.
        List<String> names = new ArrayList<String>();
        for (String permission : permissions) {
            String name;
            switch (permission) {
                case Manifest.permission.CAMERA:
                    name = "相机";
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    name = "电话";
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    name = "存储";
                    break;
                default:
                    name = permission;
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
