/*
 * Shows a three-page swipe guide. The inflated layout supplies a ViewPager and three indicator
 * dots. Three Fm_Guide_Page instances each carry their index in a Bundle under "page", and a
 * GuidePagerAdapter serves them to the pager. A page listener marks the dot of the selected
 * position and clears the others.
 */
package com.talvinor.dcloud.fragment;

import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvinor.dcloud.widget.adapter.GuidePagerAdapter;
import com.yangshizhijia.oneapply.R;

import java.util.ArrayList;

public class Fm_Guide extends h {
	
	private View rootView;
	private ViewPager viewPager;
	private View dot1,dot2,dot3;
	private ArrayList<Fm_Guide_Page> pages = new ArrayList<Fm_Guide_Page>();
	
	private GuidePagerAdapter adapter;
	
	private void setupViews() {
		
		viewPager = rootView.findViewById(R.id.lead_viewpager);
		
		dot1 = rootView.findViewById(R.id.splash_dot1);
		dot2 = rootView.findViewById(R.id.splash_dot2);
		dot3 = rootView.findViewById(R.id.splash_dot3);
		
		// The pager starts at position 0, so the first dot is marked before any page-change event
		// arrives.
		dot1.setSelected(true);
		dot2.setSelected(false);
		dot3.setSelected(false);
		
		// Indices 0, 1 and 2 give three pages, the same three values Fm_Guide_Page maps to a
		// background.
		for (int i = 0; i <= 2; i++) {
			Fm_Guide_Page item = new Fm_Guide_Page();
			Bundle bundle = new Bundle();
			bundle.putInt("page", i);
			item.g(bundle);
			pages.add(item);
		}
		
		adapter = new GuidePagerAdapter(o(), pages);
		viewPager.setAdapter(adapter);
		viewPager.a(new ViewPager.e() {
			
			@Override
			public void a(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void a(int state) {
				
			}

			@Override
			public void b(int position) {
				
				// Positions 0 and 1 break out to the shared line that clears dot3, while position
				// 2 returns early so dot3 stays marked; for position 1: dot1 off, dot2 on, then
				// dot3 off.
				switch (position) {
					case 0:
						dot1.setSelected(true);
						dot2.setSelected(false);
						break;
					case 1:
						dot1.setSelected(false);
						dot2.setSelected(true);
						break;
					case 2:
						dot1.setSelected(false);
						dot2.setSelected(false);
						dot3.setSelected(true);
						return;
					default:
						dot1.setSelected(false);
						dot2.setSelected(false);
						break;
				}
				
				dot3.setSelected(false);
				
			}
			
		});
		
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.layout_guide_page, container, false);
		
		// setupViews looks up its views inside rootView, so it must run after the inflate.
		setupViews();
		
		return rootView;
	}
}
