/*
 * Lays out a ListAdapter's item views as plain children of a LinearLayout, in the manner of a
 * list. On each change or invalidation, the adapter's DataSetObserver rebuilds all children:
 * header views first, then one view per item, then footer views. It also toggles the empty view
 * and then tells the NotifyListener. setAdapter only swaps observers and clears children, so items
 * first appear at the adapter's first notification.
 */
package com.talvinor.dcloud.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.yangshizhijia.oneapply.R;

import java.util.ArrayList;

/**
 * 类似于ListView的LinearLayout.
 */
public class AdapterLinearLayout extends LinearLayout {
	private ArrayList<View> headerViews = new ArrayList<View>(); // 头部
	private ArrayList<View> footerViews = new ArrayList<View>(); // 尾部
	private ListAdapter adapter;
	private View emptyView; // 空时显示的view
	private NotifyListener notifyListener;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshViews();
			if (notifyListener != null) {
				notifyListener.onDataChanged();
			}
		}

		@Override
		public void onInvalidated() {
			refreshViews();
			if (notifyListener != null) {
				notifyListener.onDataChanged();
			}
		}
	};

	private void refreshViews() {

		// Counts are taken before any view is removed, so childCount still includes headers and
		// footers.
		int childCount = getChildCount();
		int headerCount = headerViews.size();
		int footerCount = footerViews.size();
		int itemCount = adapter.getCount();

		// With no items, the empty view is shown and this layout hidden; without an empty view,
		// visibility is left alone.
		if (emptyView != null) {
			if (itemCount == 0) {
				emptyView.setVisibility(VISIBLE);
				this.setVisibility(GONE);
			} else {
				emptyView.setVisibility(GONE);
				this.setVisibility(VISIBLE);
			}
		}

		for (View view : headerViews) {
			removeView(view);
		}
		for (View view : footerViews) {
			removeView(view);
		}

		ArrayList<View> cacheViews = new ArrayList<View>();
		for (int i = 0; i < childCount; i++) {
			if (i >= headerCount && i < childCount - footerCount) {
				cacheViews.add(getChildAt(i - headerCount));
			}
		}
		removeAllViews();

		for (View view : headerViews) {
			addView(view);
		}
		for (int i = 0; i < itemCount; i++) {
			// Cached views are offered only when there are more of them than items: 3 cached and 2
			// items reuse children 0 and 1, but 3 cached and 3 items pass null and the adapter
			// builds new views.
			View view = adapter.getView(i, cacheViews.size() > itemCount ? cacheViews.get(i) : null, this);
			if (view != null) {
				// Each item view carries its adapter position under this tag; items whose view is
				// null are skipped, so later tags can differ from their child index.
				view.setTag(R.id.adapterLLPositionTag, i);
				addView(view);
			}
		}
		for (View view : footerViews) {
			addView(view);
		}
	}

	public AdapterLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
			removeAllViews();
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		this.adapter = adapter;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}

	public void setOnNotifyListener(NotifyListener notifyListener) {
		this.notifyListener = notifyListener;
	}

	public interface NotifyListener {
		public void onDataChanged();
	}
}
