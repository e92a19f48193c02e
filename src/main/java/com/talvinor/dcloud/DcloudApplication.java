/*
 * Records itself in a static field when created, initializes xUtils, and keeps a static reference
 * to whichever activity most recently resumed.
 */
package com.talvinor.dcloud;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;

import org.xutils.x;

public class DcloudApplication extends Application {

	private static DcloudApplication instance;
	/**
	 * Set from the onResume of MainActivity and SplashActivity.
	 */
	private static AppCompatActivity currentActivity;

	public static DcloudApplication getInstance() {
		return instance;
	}

	public static void setCurrentActivity(AppCompatActivity activity) {
		DcloudApplication.currentActivity = activity;
	}

	public static AppCompatActivity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		x.Ext.init(this);
		com.uuzuche.lib_zxing.activity.b.a(this);
	}
}
