package com.talvinor.dcloud.util;

import android.util.Log;

import com.talvinor.dcloud.config.AppFlags;

/**
 * 日志
 */
public class Logger {

    private static void writeLog(int priority, String tag, String msg) {
        // Nothing is logged unless AppFlags.logEnabled is set.
        if (!AppFlags.logEnabled) {
            return;
        }

        // A null message logs a fixed error line under the same tag.
        if (msg == null) {
            Log.e(tag, "log msg is null.");
            return;
        }

        switch (priority) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            case Log.DEBUG:
            // Any priority not listed is logged at debug level.
            default:
                Log.d(tag, msg);
                break;
        }
    }

    /**
     * Write log with DEBUG level
     *
     * @param msg The message data
     */
    public static void debug(String msg) {
        debug("Dcloud--->", msg);
    }

    /**
     * Write log with DEBUG level
     *
     * @param tag The tag data
     * @param msg The message data
     */
    public static void debug(String tag, String msg) {
        writeLog(Log.DEBUG, tag, msg);
    }

    /**
     * Write log with INFO level
     *
     * @param msg The message data
     */
    public static void info(String msg) {
        info("Dcloud--->", msg);
    }

    /**
     * Write log with INFO level
     *
     * @param tag The tag data
     * @param msg The message data
     */
    public static void info(String tag, String msg) {
        writeLog(Log.INFO, tag, msg);
    }

    /**
     * Write log with WARN level
     *
     * @param msg The message data
     */
    public static void warn(String msg) {
        warn("Dcloud--->", msg);
    }

    /**
     * Write log with WARN level
     *
     * @param tag The tag data
     * @param msg The message data
     */
    public static void warn(String tag, String msg) {
        writeLog(Log.WARN, tag, msg);
    }

    /**
     * Write log with ERROR level
     *
     * @param tag The tag data
     * @param msg The message data
     */
    public static void error(String tag, String msg) {
        writeLog(Log.ERROR, tag, msg);
    }
}
