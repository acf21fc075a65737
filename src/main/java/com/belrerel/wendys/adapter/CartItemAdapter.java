/*
 * Lists the shared cart held by Cart as rows showing the name, unit price, quantity, combo details
 * and line total, and keeps a separate total-amount TextView in step with it. Rows are read
 * directly from Cart.getItems(). Removing a row goes through a confirmation dialog, which calls
 * Cart.removeItem, re-reads the list and calls notifyDataSetChanged; that method is overridden to
 * refresh the total as well. Editing starts CategoryItemInfoActivity for a result with the row
 * index, so the context passed in must be a FragmentActivity.
 */
package com.belrerel.wendys.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.wendys.CategoryItemInfoActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.container.CartItem;
import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.utility.StringHelper;

import java.util.List;

public class CartItemAdapter extends BaseAdapter {
	
	private final Context context;
	private List<CartItem> mData;
	private TextView mTotalAmount;
	private CategoryDAO categoryDAO;
	
	public CartItemAdapter(Context context, TextView mTotalAmount) {
		this.context = context;
		this.mData = Cart.getItems();
		this.mTotalAmount = mTotalAmount;
		this.categoryDAO = new CategoryDAO(context);
		
		// The total is written once at construction, before any row is bound.
		updateTotalAmountView();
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
		// The row id is the catalog item's id, so two cart rows for the same item share an id.
		return getItem(position).getItem().getId();
	}
	
	@Override
	public boolean isEnabled(int position) {
	    // Rows do not respond as list items, so only the remove and edit icons inside a row react
	    // to taps.
	    return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if ( convertView == null ) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_cart, null);
		}

		final CartItem cartItem = getItem(position);
		final CategoryItem item = cartItem.getItem();
		categoryDAO.find(item.getCategoryId());
		Integer count = cartItem.getQuantity();
		
		TextView mName = (TextView) convertView.findViewById(R.id.list_item_cart_name);
		TextView mPrice = (TextView) convertView.findViewById(R.id.list_item_cart_price);
		TextView mQuantity = (TextView) convertView.findViewById(R.id.list_item_cart_quantity);
		TextView mTotal = (TextView) convertView.findViewById(R.id.list_item_cart_total);
		TextView mComboDetails = (TextView) convertView.findViewById(R.id.list_item_cart_combo_details);
		ImageView mRemove = (ImageView) convertView.findViewById(R.id.list_item_cart_remove);
		ImageView mEdit = (ImageView) convertView.findViewById(R.id.list_item_cart_edit);
		
		mName.setText(item.getName());
		mPrice.setText( "\u20B1 " + StringHelper.getPriceFormat(item.getPrice()));
		mQuantity.setText(count+"");
		mComboDetails.setText(getComboListLabel(cartItem));
		// The line total is fetched from Cart by position, so the adapter's position has to match
		// the index in Cart's list.
		mTotal.setText( "\u20B1 " + StringHelper.getPriceFormat(Cart.getTotalItemPrice(position)));

		mRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmRemove(item, position);
			}
		});
		
		mEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, CategoryItemInfoActivity.class);
				// The edit screen receives the cart index rather than the item id, so it finds the
				// entry by its place in Cart.
				i.putExtra("EXTRA_CART_ITEM_INDEX", position);
				((FragmentActivity) context).startActivityForResult(i, 1);
			}
		});

		return convertView;
	}

	/**
	 * Writes one line per sub-item from four groups in this order: combo, large combo, biggie
	 * combo, then add-ons. A line reads name, then " [price]" only when the price is above zero,
	 * then " x " and the quantity. A group that is null or empty is skipped.
	 */
	private String getComboListLabel(CartItem cartItem) {
		StringBuilder sb = new StringBuilder("");
		List<CartItem> comboItems;
		
		comboItems = cartItem.getComboItems();
		if (comboItems != null && !comboItems.isEmpty()) {
			for (CartItem ct : comboItems) {
				if (ct.getItem().getPrice() > 0) {
					sb.append(ct.getItem().getName()).append(" [" + StringHelper.getPriceFormat(ct.getItem().getPrice()) + "]").append(" x ").append(ct.getQuantity()).append("\n");
				} else {
					sb.append(ct.getItem().getName()).append(" x ").append(ct.getQuantity()).append("\n");					
				}
			}
		}
		
		comboItems = cartItem.getLargeComboItems();
		if (comboItems != null && !comboItems.isEmpty()) {
			for (CartItem ct : comboItems) {
				if (ct.getItem().getPrice() > 0) {
					sb.append(ct.getItem().getName()).append(" [" + StringHelper.getPriceFormat(ct.getItem().getPrice()) + "]").append(" x ").append(ct.getQuantity()).append("\n");
				} else {
					sb.append(ct.getItem().getName()).append(" x ").append(ct.getQuantity()).append("\n");					
				}
			}
		}
		
		comboItems = cartItem.getBiggieComboItems();
		if (comboItems != null && !comboItems.isEmpty()) {
			for (CartItem ct : comboItems) {
				if (ct.getItem().getPrice() > 0) {
					sb.append(ct.getItem().getName()).append(" [" + StringHelper.getPriceFormat(ct.getItem().getPrice()) + "]").append(" x ").append(ct.getQuantity()).append("\n");
				} else {
					sb.append(ct.getItem().getName()).append(" x ").append(ct.getQuantity()).append("\n");					
				}
			}
		}
		
		comboItems = cartItem.getAddOnItems();
		if (comboItems != null && !comboItems.isEmpty()) {
			for (CartItem ct : comboItems) {
				if (ct.getItem().getPrice() > 0) {
					sb.append(ct.getItem().getName()).append(" [" + StringHelper.getPriceFormat(ct.getItem().getPrice()) + "]").append(" x ").append(ct.getQuantity()).append("\n");
				} else {
					sb.append(ct.getItem().getName()).append(" x ").append(ct.getQuantity()).append("\n");					
				}
			}
		}
		
		// Cutting at the last newline drops the trailing one. With no sub-items the builder is
		// empty and the label is "".
		return sb.length() > 0 ? sb.substring(0, sb.lastIndexOf("\n")) : "";
	}
	
	private void confirmRemove(CategoryItem item, final int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage("Remove " + item.getName() + "?");

		alertDialog.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removing an item shifts every later row down by one. The list is therefore
				// re-read and all rows are rebound, which also renews each row's position captured
				// in its listeners.
				Cart.removeItem(position);
				mData = Cart.getItems();
				notifyDataSetChanged();
			}
		});

		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.show();
	}
	
	private void updateTotalAmountView() {
		mTotalAmount.setText("TOTAL : \u20B1 " + StringHelper.getPriceFormat(Cart.getTotalAmount()));
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		updateTotalAmountView();
	}
}
