package com.belrerel.wendys.constant;

import com.belrerel.wendys.container.CartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping cart, kept in memory for the life of the process. It hands out its own list and
 * lines, not copies, so a line changed in place stays changed in the cart.
 */
public class Cart {

	/**
	 * This list is static, so every screen sees the same lines. It is lost when the process ends.
	 */
	private static final List<CartItem> items = new ArrayList<CartItem>();

	public static List<CartItem> getItems() {
		return items;
	}

	public static CartItem getItem(int position) {
		return items.get(position);
	}

	public static void addItem(CartItem item) {
		items.add(item);
	}

	public static void removeItem(int position) {
		items.remove(position);
	}

	/**
	 * Takes back the line most recently added.
	 */
	public static void removeLastAddedItem() {
		// Throws IndexOutOfBoundsException when the cart is empty.
		items.remove(items.size() - 1);
	}

	public static void clear() {
		items.clear();
	}

	/**
	 * Number of lines, not of units.
	 */
	public static int getItemCount() {
		return items.size();
	}

	public static double getTotalAmount() {
		// An empty cart totals 0.
		double total = 0;
		for (int i = 0; i < items.size(); i++) {
			total += getTotalItemPrice(i);
		}
		return total;
	}

	/**
	 * The line total as the item screen shows it: base price times quantity, plus price times
	 * quantity of every combo, large, biggie and add-on line. Sub-line quantities are absolute, so
	 * they are not multiplied by the line's quantity.
	 */
	public static double getTotalItemPrice(int position) {
		CartItem cartItem = items.get(position);
		// For example, price 100 with quantity 2, plus one combo line of price 30 with quantity 1,
		// gives 230.
		double total = cartItem.getItem().getPrice() * cartItem.getQuantity();
		total += getSubItemsPrice(cartItem.getComboItems());
		total += getSubItemsPrice(cartItem.getLargeComboItems());
		total += getSubItemsPrice(cartItem.getBiggieComboItems());
		total += getSubItemsPrice(cartItem.getAddOnItems());
		return total;
	}

	private static double getSubItemsPrice(List<CartItem> subItems) {
		double total = 0;
		if (subItems != null) {
			for (CartItem subItem : subItems) {
				// A sub-line without an item adds nothing.
				if (subItem.getItem() != null) {
					total += subItem.getItem().getPrice() * subItem.getQuantity();
				}
			}
		}
		return total;
	}
}
