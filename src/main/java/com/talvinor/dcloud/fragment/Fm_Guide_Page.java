/*
 * Shows one page of the guide. Its index, the "page" value Fm_Guide puts in its Bundle, picks the
 * background. Only the last page answers clicks: it starts MainActivity with the stored client id
 * and finishes the hosting SplashActivity.
 */
package com.talvinor.dcloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.talvinor.dcloud.activity.MainActivity;
import com.talvinor.dcloud.activity.SplashActivity;
import com.talvinor.dcloud.prefs.GlobalPrefs;
import com.yangshizhijia.oneapply.R;

public class Fm_Guide_Page extends h implements OnClickListener{
	
	private int page = 0;
	private View rootView = null;
	/**
	 * Set by the cast in a(Context), so the host must be a SplashActivity; any other host fails
	 * with a ClassCastException.
	 */
	private SplashActivity activity;

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.index_page, container, false);
		
		// Index 0, 1 or 2 selects guide_1, guide_2 or guide_3; any other index returns null, so
		// the page has no view.
		if (page == 0) {
			rootView.setBackgroundResource(R.drawable.guide_1);
		}else if (page == 1) {
			rootView.setBackgroundResource(R.drawable.guide_2);
		}else if (page == 2) {
			rootView.setBackgroundResource(R.drawable.guide_3);
			rootView.setOnClickListener(this);
		}else {
			return null;
		}
		
		return rootView;
	}
	
	
	@Override
	public void a(Context context) {
		super.a(context);
		
		activity = (SplashActivity) context;
		
	}
	
	
	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		
		if (h() != null) {
			page = h().getInt("page");
		}
		
	}

	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(activity, MainActivity.class);
		// The id is the one SingleIntentService saves under "clientId"; until one arrives, the
		// extra is the empty string.
		intent.putExtra("clientId",GlobalPrefs.getInstance().getString("clientId", "")); 
		a(intent);
		activity.finish();
		
	}
	
	
}
