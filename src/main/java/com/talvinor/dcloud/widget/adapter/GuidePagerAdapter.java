/*
 * Serves a fixed list of pages to the fragment pager: the count is the list's size and each
 * position returns the list element at that index, with no copy taken.
 */
package com.talvinor.dcloud.widget.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.h;

import java.util.List;

/**
 * 引导页适配器
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

	private List<? extends h> pages;

	public GuidePagerAdapter(FragmentManager fm, List<? extends h> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public h getItem(int position) {
		return pages.get(position);
	}
}
