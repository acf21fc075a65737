package com.belrerel.wendys.container;

import com.belrerel.wendys.db.entity.CategoryItem;

/**
 * One item offered in a combo grid.
 */
public class ComboCategoryItemContainer {

	/**
	 * Set once in the constructor; there is no setter.
	 */
	private CategoryItem item;

	public ComboCategoryItemContainer(CategoryItem item) {
		this.item = item;
	}

	public CategoryItem getItem() {
		return item;
	}
}
