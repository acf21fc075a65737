/*
 * Supplies an icon resource for each page index, plus the page count.
 */
package com.belrerel.wendys.interfaces;

public interface IconPagerAdapter {
	int getIconResId(int index);
	int getCount();
}
