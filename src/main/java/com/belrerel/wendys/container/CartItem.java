/*
 * Holds one cart line: a menu item with a quantity and, for combo meals, four optional lists of
 * nested CartItem lines (regular, large and biggie combo sides, plus add-ons). Both constructors
 * fill the fields through the setters, and setCombos replaces all four lists in one call.
 * getComboItemsString turns only the regular combo list into display text.
 */
package com.belrerel.wendys.container;

import com.belrerel.wendys.db.entity.CategoryItem;

import java.util.List;

public class CartItem {

	private CategoryItem item;
	private int quantity;

	// data for combo meals
	private List<CartItem> comboItems;
	/**
	 * Each list may be null, and all of them stay null after the two-argument constructor.
	 */
	private List<CartItem> largeComboItems;
	private List<CartItem> biggieComboItems;
	private List<CartItem> addOnItems;

	public CartItem(CategoryItem item, int quantity) {
		setItem(item);
		setQuantity(quantity);
		setComboItems(comboItems);
	}

	public CartItem(CategoryItem item, int quantity,
			List<CartItem> comboItems, List<CartItem> largeComboItems,
			List<CartItem> biggieComboItems, List<CartItem> addOnItems) {
		setItem(item);
		setQuantity(quantity);

		setComboItems(comboItems);
		setLargeComboItems(largeComboItems);
		setBiggieComboItems(biggieComboItems);
		setAddOnItems(addOnItems);
	}

	public CategoryItem getItem() {
		return item;
	}

	public void setItem(CategoryItem item) {
		this.item = item;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public List<CartItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<CartItem> comboItems) {
		this.comboItems = comboItems;
	}

	public List<CartItem> getLargeComboItems() {
		return largeComboItems;
	}

	public void setLargeComboItems(List<CartItem> largeComboItems) {
		this.largeComboItems = largeComboItems;
	}

	public List<CartItem> getBiggieComboItems() {
		return biggieComboItems;
	}

	public void setBiggieComboItems(List<CartItem> biggieComboItems) {
		this.biggieComboItems = biggieComboItems;
	}

	public List<CartItem> getAddOnItems() {
		return addOnItems;
	}

	public void setAddOnItems(List<CartItem> addOnItems) {
		this.addOnItems = addOnItems;
	}

	public void setCombos(List<CartItem> comboItems,
			List<CartItem> largeComboItems, List<CartItem> biggieComboItems,
			List<CartItem> addOnItems) {
		this.setComboItems(comboItems);
		this.setLargeComboItems(largeComboItems);
		this.setBiggieComboItems(biggieComboItems);
		this.setAddOnItems(addOnItems);
	}

	/**
	 * Builds one "name x quantity" line per regular combo item, in list order, then drops the
	 * trailing newline, so a null or empty list gives an empty string. Each nested item must have
	 * a non-null CategoryItem. Example: fries with quantity 2 and a drink with quantity 1 give
	 * "fries x 2", a newline, then "drink x 1".
	 */
	public String getComboItemsString() {
		StringBuilder sb = new StringBuilder();

		if (comboItems != null) {
			for (CartItem cartItem : comboItems) {
				sb.append(cartItem.getItem().getName())
						.append(" x ").append(cartItem.getQuantity())
						.append("\n"); 
			}
		}

		// lastIndexOf finds the newline appended after the last entry, and it is -1 only when
		// nothing was appended.
		int end = sb.lastIndexOf("\n");
		return end < 0 ? "" : sb.substring(0, end);
	}
}
