package com.belrerel.wendys.model;

/**
 * One row of the navigation drawer.
 */
public class NavDrawerItem {

	private String title;

	/**
	 * The row's text; there is no setter, so it stays fixed.
	 */
	public NavDrawerItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
