/*
 * Holds one public, mutable static flag, logEnabled, which starts true.
 */
package com.talvinor.dcloud.config;

public class AppFlags {
	public static boolean logEnabled = true;
}
