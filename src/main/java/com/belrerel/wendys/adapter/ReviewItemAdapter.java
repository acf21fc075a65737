/*
 * Shows the shopping cart's lines as read-only list_item_cartr_review_row rows. The list comes
 * from Cart.getItems() when the adapter is built. Each row shows the item's name, its quantity and
 * its unit price in pesos. It also shows the combo, large combo, biggie combo and add-on picks as
 * one multi-line label, and a line total that Cart gives by row position. isEnabled returns false
 * for every row, so rows can't be picked.
 */
package com.belrerel.wendys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.container.CartItem;
import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.utility.StringHelper;

import java.util.List;

public class ReviewItemAdapter extends BaseAdapter {

	private Context context;
	private final List<CartItem> mData;
	private CategoryDAO categoryDAO;
	
	public ReviewItemAdapter(Context context) {
		this.context = context;
		this.categoryDAO = new CategoryDAO(context);
		// Held as given, with no copy; rows index straight into it.
		this.mData = Cart.getItems();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CartItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the category item's, so two cart lines holding the same item report the same
		// id.
		return getItem(position).getItem().getId();
	}

	private String msg = "";
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.list_item_cartr_review_row, null);
		}
		final CartItem cartItem = getItem(position);
		final CategoryItem item = cartItem.getItem();
		categoryDAO.find(item.getCategoryId());
		final Integer count = cartItem.getQuantity();

		final TextView mName = (TextView) convertView
				.findViewById(R.id.list_item_cart_name_review);
		TextView mQuantity = (TextView) convertView
				.findViewById(R.id.list_item_cart_quantity_review);
		TextView mPrice = (TextView) convertView
				.findViewById(R.id.list_item_cart_price_review);		
		final TextView mTotal = (TextView) convertView
				.findViewById(R.id.list_item_cart_total_review);
		final TextView mComboDetails = (TextView) convertView
				.findViewById(R.id.list_item_cart_combo_details_review);

		mName.setText(item.getName());
		// Prefixing an empty string turns the Integer count into text; setText with an int would
		// instead look up a string resource.
		mQuantity.setText("" + count);
		mPrice.setText("₱ " + StringHelper.getPriceFormat(item.getPrice()));
		mComboDetails.setText(getComboListLabel(cartItem)); 
				
		// The row position is passed to Cart as the item index, so this relies on mData following
		// the Cart's own order.
		mTotal.setText("₱ " + StringHelper.getPriceFormat(Cart.getTotalItemPrice(position)));

		return convertView;
	}
	
	
	/**
	 * Builds one line per pick, in the order combo, large combo, biggie combo, add-on; a null or
	 * empty list adds nothing. A priced pick reads name, bracketed price, then quantity; a free
	 * one leaves out the price. For free picks Fries x 1 and Coke x 2 the result is "Fries x
	 * 1\nCoke x 2".
	 */
	private String getComboListLabel(CartItem item) {		
		StringBuilder label = new StringBuilder("");
		List<CartItem> list = item.getComboItems();
		if (list!=null && !list.isEmpty()) {
			for (CartItem ci : list) {
				if (ci.getItem().getPrice() > 0) {
					label.append(ci.getItem().getName()).append(" [" + StringHelper.getPriceFormat(ci.getItem().getPrice()) + "]").append(" x ").append(ci.getQuantity()).append("\n");	
				}
				else {
					label.append(ci.getItem().getName()).append(" x ").append(ci.getQuantity()).append("\n");
				}
				
			}
		}
		list = item.getLargeComboItems();
		if (list!=null && !list.isEmpty()) {
			for (CartItem ci : list) {
				if (ci.getItem().getPrice() > 0) {
					label.append(ci.getItem().getName()).append(" [" + StringHelper.getPriceFormat(ci.getItem().getPrice()) + "]").append(" x ").append(ci.getQuantity()).append("\n");	
				}
				else {
					label.append(ci.getItem().getName()).append(" x ").append(ci.getQuantity()).append("\n");
				}
			}
		}
		list = item.getBiggieComboItems();
		if (list!=null && !list.isEmpty()) {
			for (CartItem ci : list) {

				if (ci.getItem().getPrice() > 0) {
					label.append(ci.getItem().getName()).append(" [" + StringHelper.getPriceFormat(ci.getItem().getPrice()) + "]").append(" x ").append(ci.getQuantity()).append("\n");	
				}
				else {
					label.append(ci.getItem().getName()).append(" x ").append(ci.getQuantity()).append("\n");
				}
			}
		}
		list = item.getAddOnItems();
		if (list!=null && !list.isEmpty()) {
			for (CartItem ci : list) {
				if (ci.getItem().getPrice() > 0) {
					label.append(ci.getItem().getName()).append(" [" + StringHelper.getPriceFormat(ci.getItem().getPrice()) + "]").append(" x ").append(ci.getQuantity()).append("\n");	
				}
				else {
					label.append(ci.getItem().getName()).append(" x ").append(ci.getQuantity()).append("\n");
				}
			}
		}
		// Every line ends in a newline, so cutting at the last one drops only the trailing break.
		// The length check covers the empty case, where lastIndexOf gives -1 and substring would
		// throw.
		return label.length()>0 ? label.substring(0,label.lastIndexOf("\n")) : "" ;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
}
