/*
 * Feeds a ViewPager a short, fixed list of page views as if it were endless. Each position maps to
 * a view by modulo, and a view is moved to whichever position asks for it.
 */
package com.ld.smb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Description: 首页ViewPager适配器. The pager scrolls without end: position n shows page
 * n % views.size(), so the same few pages come round again.
 */
public class MainAdapter extends PagerAdapter {
	private List<View> views = null;

	public MainAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// The count is effectively unbounded. views must not be empty, or the modulo in
		// instantiateItem divides by zero.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, position 7 shows views.get(7 % 3), which is views.get(1).
		View view = views.get(position % views.size());
		// A page can still be attached for an earlier position; it is moved to the new one.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
