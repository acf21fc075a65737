/*
 * Pairs an item name with an integer position, and the two-argument constructor stores
 * itemPosition in itemLocation.
 */
package com.belrerel.wendys.model;

public class ItemNotAvailable {

	private String itemName;
	private int itemLocation;

	public ItemNotAvailable() {
	}

	public ItemNotAvailable(String itemName, int itemPosition) {
		this.itemName = itemName;
		this.itemLocation = itemPosition;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * Returns the value just stored, because the assignment itself is the return expression.
	 */
	public int setItemLocation(int itemLocation) {
		return this.itemLocation = itemLocation;
	}

	public int getItemLocation() {
		return itemLocation;
	}
}
