/*
 * Serves the given NearbyPromoFragment instances as pages in list order, with the page count taken
 * from the list's size; getItem returns the stored instance rather than making a new one.
 */
package com.belrerel.wendys.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belrerel.wendys.fragment.NearbyPromoFragment;

import java.util.List;

/**
 * Pages of the nearby-promo popup, one given NearbyPromoFragment per promo.
 */
public class NearbyPromoSliderAdapter extends FragmentPagerAdapter {

	private List<NearbyPromoFragment> list;

	public NearbyPromoSliderAdapter(FragmentManager fm, List<NearbyPromoFragment> list) {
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
