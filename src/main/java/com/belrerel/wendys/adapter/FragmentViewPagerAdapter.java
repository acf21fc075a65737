package com.belrerel.wendys.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages made of the given fragment instances, in order. The instances themselves are shown, so
 * the caller can keep calling methods on its own references to them.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	/**
	 * context is not kept. The list is held, not copied, so its order is the page order and its
	 * size the page count.
	 */
	public FragmentViewPagerAdapter(Context context, FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
