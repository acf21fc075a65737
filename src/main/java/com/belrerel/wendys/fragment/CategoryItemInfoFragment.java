/*
 * Shows one CategoryItem from the arguments with its name, price, image and a quantity stepper
 * that keeps a running total. The quantity starts at 1, and the plus and minus buttons change it.
 * Each change goes through updateQuantityAndTotal, which redraws the quantity and the price times
 * quantity. Add to cart calls addToCart and then opens a popup. In it, back and cancel close the
 * popup, and checkout replaces the screen with CartFragment. The back button pops the fragment
 * back stack.
 */
package com.belrerel.wendys.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerel.wendys.R;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.utility.ResourceUtil;
import com.belrerel.wendys.utility.StringHelper;

public class CategoryItemInfoFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * newInstance and onCreateView share this key for the serialized CategoryItem.
	 */
	public static final String KEY_CONTENT = "content";
	
	private CategoryItem categoryItem;
	
	private TextView mTotal;
	
	private TextView mName;
	private TextView mPrice;
	private TextView mNote;
	private TextView mQuantity;
	private ImageButton mAddQty;
	private ImageButton mMinusQty;
	private Button mBack;
	private Button mAddToCart;
	private ImageView mImage;	
	
	/**
	 * Never goes below 1, because the minus branch only decrements above 1. A new fragment
	 * instance starts again at 1.
	 */
	private int quantity = 1;	
	
	public static CategoryItemInfoFragment newInstance(CategoryItem ci){	
	    CategoryItemInfoFragment f = new CategoryItemInfoFragment();
	    Bundle bdl = new Bundle(1);
	    bdl.putSerializable(KEY_CONTENT, ci);
	    f.setArguments(bdl);
	    return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_categoryitem_info, container, false);		
		
		// Read before the views are filled, because setFields at the end of this method depends on
		// it.
		categoryItem = (CategoryItem) getArguments().getSerializable(KEY_CONTENT);
		
		mName = (TextView) rootView.findViewById(R.id.fragment_categoryitem_info_name);
		mPrice = (TextView) rootView.findViewById(R.id.fragment_categoryitem_info_price);
		mNote = (TextView) rootView.findViewById(R.id.fragment_categoryitem_info_note);
		mQuantity = (TextView) rootView.findViewById(R.id.fragment_categoryitem_info_quantity);
		mTotal = (TextView) rootView.findViewById(R.id.fragment_categoryitem_info_total);
		mAddQty = (ImageButton) rootView.findViewById(R.id.fragment_categoryitem_info_plus);
		mMinusQty = (ImageButton) rootView.findViewById(R.id.fragment_categoryitem_info_minus);
		mBack = (Button) rootView.findViewById(R.id.fragment_categoryitem_info_back);
		mAddToCart = (Button) rootView.findViewById(R.id.fragment_categoryitem_info_addtocart);
		mImage = (ImageView) rootView.findViewById(R.id.fragment_categoryitem_info_image);
		
		mAddQty.setOnClickListener(this);
		mMinusQty.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mAddToCart.setOnClickListener(this);				
		
		setFields(categoryItem);
		
		return rootView;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		// Dispatches on view id, since one listener serves all four buttons.
		switch (id) {
		case R.id.fragment_categoryitem_info_plus:
			quantity = quantity+1;
			updateQuantityAndTotal();
			break;
		case R.id.fragment_categoryitem_info_minus:
			// At 1, minus leaves the value unchanged but still redraws, so the display and total
			// stay in sync.
			if(quantity>1){
				quantity=quantity-1;
			}
			updateQuantityAndTotal();			
			break;
		case R.id.fragment_categoryitem_info_back:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.fragment_categoryitem_info_addtocart:
			// addToCart runs first; the popup then copies the quantity text on screen at that
			// moment.
			addToCart(categoryItem, quantity);
			showOptions();
			break;		
		default:
			break;
		}		
	}

	private void showOptions() {
	
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.window_order_option, null);  
		// The last argument makes the popup focusable; its size follows the wrapped content.
		final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		TextView windowQty = (TextView) popupView.findViewById(R.id.window_order_option_quantity);
		// The text is copied from the on-screen quantity view rather than the int, so the popup
		// matches what the user sees.
		windowQty.setText(mQuantity.getText());
		TextView windowName = (TextView) popupView.findViewById(R.id.window_order_option_name);
		windowName.setText(categoryItem.getName());
		Button windowBack = (Button) popupView.findViewById(R.id.window_order_option_back);
		windowBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});
		Button windowCheckout = (Button) popupView.findViewById(R.id.window_order_option_checkout);
		windowCheckout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The popup is dismissed before the transaction, then a new CartFragment replaces
				// frame_container with a back stack entry.
				popup.dismiss();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, new CartFragment()).addToBackStack(null).commit();
			}
		});
		
		Button windowCancel = (Button) popupView.findViewById(R.id.window_order_option_cancel);
		windowCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});
		
		popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}
	
	private void addToCart(CategoryItem item, int quantity) {
	}

	private void updateQuantityAndTotal() {
		mQuantity.setText(String.valueOf(quantity));		
		// Total is quantity times unit price before formatting, so quantity 3 at price 99.5 gives
		// 298.5, and setTotal then adds the "PHP " prefix.
		setTotal(StringHelper.getPriceFormat((float) quantity*categoryItem.getPrice()));
	}
	
	private void setFields(CategoryItem categoryItem) {
		mName.setText(categoryItem.getName());
		mQuantity.setText(String.valueOf(quantity));
		mNote.setText("* Product is available from 7am to 10pm only");
		
		// The image is set only when a file name exists and the bitmap loads; otherwise the
		// layout's own image stays.
		if(StringHelper.isNotEmpty(categoryItem.getImageFileName())){
			Bitmap bm = ResourceUtil.getBitmapFromInternalStorage(getActivity().getApplicationContext(), categoryItem.getImageFileName());
			if(bm != null) mImage.setImageBitmap(bm);
		}
		
		// Price is shown as the raw Double, so 99.5 reads "MEAL PRICE: PHP99.5", unlike the total,
		// which passes through StringHelper.getPriceFormat.
		setPrice(categoryItem.getPrice());
		
		// Draws the first quantity and total, which is the unit price times the starting quantity
		// of 1.
		updateQuantityAndTotal();		
	}
	
	private void setPrice(Double price){
		mPrice.setText("MEAL PRICE: PHP"+price);		
	}
	
	private void setTotal(String total){
		mTotal.setText("PHP "+total);		
	}

}
