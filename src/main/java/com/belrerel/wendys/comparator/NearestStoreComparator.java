package com.belrerel.wendys.comparator;

import com.belrerel.wendys.db.entity.Store;

import java.util.Comparator;

/**
 * Orders stores nearest first by their distance.
 */
public class NearestStoreComparator implements Comparator<Store> {

	@Override
	public int compare(Store lhs, Store rhs) {
		// Float.compare gives a consistent order, NaN included, which subtracting distances would
		// not.
		return Float.compare(lhs.getDistance(), rhs.getDistance());
	}
}
