/*
 * Asks what to do after an item is ordered, showing the quantity and item name, with back,
 * checkout and cancel buttons. Each button calls a matching method on the host, so the dialog must
 * be shown from CategoryItemInfoActivity. The item and quantity come from the arguments, so they
 * survive recreation.
 */
package com.belrerel.wendys.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belrerel.wendys.CategoryItemInfoActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.db.entity.CategoryItem;

public class OrderDialogFragment extends DialogFragment {
	
	private int quantity;
	private CategoryItem categoryItem;
	
	/**
	 * Used by the system when it recreates the dialog; item and quantity come back from the
	 * arguments.
	 */
	public OrderDialogFragment() {
	}
	
	public OrderDialogFragment(CategoryItem categoryItem, int quantity) {
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("categoryItem", categoryItem);
		bundle.putInt("quantity", quantity);
		setArguments(bundle);
		// The dialog can only be left through one of its three buttons.
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.window_order_option, container);
        categoryItem = (CategoryItem)getArguments().getSerializable("categoryItem");
        quantity = getArguments().getInt("quantity");
        
        TextView windowQty = (TextView)rootView.findViewById(R.id.window_order_option_quantity);
        // Concatenated into a String because setText(int) would treat a quantity such as 3 as a
        // resource id.
        windowQty.setText(""+quantity);
        
        TextView windowName = (TextView)rootView.findViewById(R.id.window_order_option_name);
        windowName.setText(categoryItem.getName());
        
        Button windowBack = (Button)rootView.findViewById(R.id.window_order_option_back);
        windowBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back and checkout dismiss first and then hand control to the activity.
				dismiss();
				// The cast throws ClassCastException if the host is any other activity.
				CategoryItemInfoActivity activity = (CategoryItemInfoActivity)getActivity();
				activity.menuBack();
			}
		});
        
        Button windowCheckout = (Button)rootView.findViewById(R.id.window_order_option_checkout);
        windowCheckout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				CategoryItemInfoActivity activity = (CategoryItemInfoActivity)getActivity();
				activity.menuCheckout();
			}
		});
        
        Button windowCancel = (Button)rootView.findViewById(R.id.window_order_option_cancel);
        windowCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reverses that order: the activity cancels the order while the dialog is
				// still showing, and only then is the dialog dismissed.
				CategoryItemInfoActivity activity = (CategoryItemInfoActivity)getActivity();
				activity.menuCancelOrder();
				dismiss();
			}
		});
        
        // Has to come before the view becomes the dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return rootView;
	}
}
