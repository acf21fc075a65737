package com.belrerel.wendys.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of an image slider, one given fragment per page. setList swaps in new pages and refreshes
 * the pager at once.
 */
public class ImageSliderAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> list;

	public ImageSliderAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	/**
	 * The old list is dropped as a whole, not changed in place.
	 */
	public void setList(List<Fragment> list) {
		this.list = list;
		// Without this call the pager keeps the old page count and the old fragments.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Every page is rebuilt after setList, since the fragments themselves were replaced.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
