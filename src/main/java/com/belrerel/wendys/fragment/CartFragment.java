/*
 * Shows the cart as a list whose footer holds the total amount and two buttons. Add More swaps in
 * the category screen with a back-stack entry, and Continue opens the checkout activity. The
 * adapter is handed the footer's total TextView, so the adapter supplies the total shown there.
 */
package com.belrerel.wendys.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.wendys.CheckoutActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.adapter.CartItemAdapter;
import com.belrerel.wendys.db.dao.CategoryItemDAO;

public class CartFragment extends Fragment implements View.OnClickListener {

	private TextView mAddMore;
	private TextView mContinue;
	private TextView mTotalAmount;
	private ListView mListView;

	private CategoryItemDAO categoryItemDAO;
	private CartItemAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cart, container, false);
		View footerView = inflater.inflate(R.layout.fragment_cart_footer, null);

        Context context = getActivity();
        categoryItemDAO = new CategoryItemDAO(context);

		mListView = (ListView) rootView.findViewById(R.id.fragment_cart_list);

		mTotalAmount = (TextView) footerView.findViewById(R.id.fragment_cart_footer_total_amount);
		mAddMore = (TextView) footerView.findViewById(R.id.fragment_cart_footer_add_more);
		mContinue = (TextView) footerView.findViewById(R.id.fragment_cart_footer_continue_checkout);

        // The adapter receives the footer's total view before the footer is attached, so it can
        // write the amount from the start.
        adapter = new CartItemAdapter(context, mTotalAmount);

		mAddMore.setOnClickListener(this);
		mContinue.setOnClickListener(this);

		// The footer is added before setAdapter, which older Android versions require for footers
		// to appear at all.
		mListView.addFooterView(footerView);
		mListView.setAdapter(adapter);

		return  rootView;
	}

	@Override
	public void onClick(View view) {
		// Clicks on any other view fall through with no action.
		switch (view.getId()) {
			case R.id.fragment_cart_footer_add_more:
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				// Added to the back stack, so Back returns to the cart instead of leaving the
				// activity.
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, new CategoryFragment())
						.addToBackStack(null)
						.commit();
				break;
			case R.id.fragment_cart_footer_continue_checkout:
				startActivity(new Intent(getActivity(), CheckoutActivity.class));
				break;
		}
	}

}
