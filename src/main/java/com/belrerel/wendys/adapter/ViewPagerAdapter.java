/*
 * Makes a new CategoryItemFragment from the list entry each time the pager asks for a position;
 * the state pager adapter may destroy pages and ask again, so no page is kept here.
 */
package com.belrerel.wendys.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.fragment.CategoryItemFragment;

import java.util.List;

/**
 * One page per top-level category, listing its sub-categories; the page title is the category's
 * name.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<Category> list;

	public ViewPagerAdapter(Context context, FragmentManager fm, List<Category> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return CategoryItemFragment.newInstance(list.get(position));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * The tab title and the page for a position come from the same list entry, so both stay
	 * matched.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return list.get(position).getName();
	}
}
