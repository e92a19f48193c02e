/*
 * Holds a parsed update-check response: an error code and message, plus a nested record for the
 * offered build with its version, time, download path, remark and forced flag. The getters for the
 * code and the forced flag turn null or empty into an empty string, so callers can compare them
 * with equals and need no null check.
 */
package com.talvinor.dcloud.bean;

import android.text.TextUtils;

/**
 * 软件更新实体bean
 */
public class UpdateAppEntity {

    private String errcode;
    private String errmsg;
    private UpdateAppInfo result;

    public String getErrcode() {
        if (TextUtils.isEmpty(errcode)) {
            return "";
        }
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public UpdateAppInfo getResult() {
        return result;
    }

    public static class UpdateAppInfo {

        private String version;
        private String updatetime;
        private String filepath;
        private String remark;
        private String needed;//是否强制升级 1：强制升级，0：非强制升级

        public String getFilepath() {
            return filepath;
        }

        public String getNeeded() {
            if (TextUtils.isEmpty(needed)) {
                return "";
            }
            return needed;
        }

        public String getRemark() {
            return remark;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public String getVersion() {
            return version;
        }
    }
}
