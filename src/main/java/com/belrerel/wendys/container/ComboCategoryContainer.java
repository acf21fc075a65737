package com.belrerel.wendys.container;

import com.belrerel.wendys.db.entity.Category;

/**
 * A combo category with the number of picks made from it.
 */
public class ComboCategoryContainer {

	private Category category;
	/**
	 * The count is 0 until setCount is called.
	 */
	private int count;

	public ComboCategoryContainer(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
