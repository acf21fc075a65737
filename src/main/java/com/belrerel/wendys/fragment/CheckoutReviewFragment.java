/*
 * Shows the order review at checkout: a list of review items with a footer that carries the totals
 * and either the delivery or the pickup details. onCreateView inflates both layouts, caches every
 * footer view in fields, attaches the footer to the list, and fills the delivery block from the
 * activity's getDeliveryInfo("") with change-for "0" and cash on delivery. setIsDelivery,
 * setMemberDeliveryInfo and setPickupInfo only rewrite those cached views, so they work only after
 * onCreateView has run. Totals come from Cart.getTotalAmount plus, for delivery, the charge read
 * from the host CheckoutActivity.
 */
package com.belrerel.wendys.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.wendys.CheckoutActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.adapter.ReviewItemAdapter;
import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.container.CartItem;
import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.utility.StringHelper;

import java.util.List;

public class CheckoutReviewFragment extends Fragment {
    private ReviewItemAdapter adapter;
    private List<CartItem> mData;

    private View mDeliveryChargeRow;
    private View mSubtotalRow;
    private TextView mSubTotal;
    private TextView mDeliveryChargeAmount;
    private TextView mDeliveryChargeValue;
    private TextView mTotal;
    private CheckoutActivity checkoutActivity;

    private TextView mChangeFor;
    private TextView mFirstName;
    private TextView mMiddleName;
    private TextView mLastName;
    private TextView mFloor;
    private TextView mStreet;
    private TextView mArea;
    private TextView mCountry;
    private TextView mProvince;
    private TextView mCity;
    private TextView mContactNo;

    private TextView mStore;
    private TextView mDateTime;

    private TextView mPreferredStore;
    private View mDeliveryInfoContainer;
    private View mPickupInfoContainer;
    private View mChangeForContainer;

    CategoryItemDAO categoryItemDAO;
    CategoryDAO categoryDAO;
    private List<Category> categoryList;
    String msg = "";
    /**
     * Stores the given title in the arguments bundle, which the framework keeps when it re-creates
     * the fragment; the bundle is sized for two entries but only one is put.
     */
    public static final CheckoutReviewFragment newInstance(String title)
    {
        // create class fragment
        CheckoutReviewFragment f = new CheckoutReviewFragment();
        // create bundle for value to pass to this fragment
        Bundle bdl = new Bundle(2);
        bdl.putString("title", title);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_checkout_revieworder, container, false);
        // The footer has no parent yet; addFooterView below makes it part of the list, so it
        // scrolls in after the last item.
        View footer = inflater.inflate(R.layout.fragment_review_footer, null, false);

        // The host must be a CheckoutActivity; any other activity makes this cast throw
        // ClassCastException.
        checkoutActivity = (CheckoutActivity) getActivity();

        ListView mListView = (ListView) rootView.findViewById(R.id.fragment_checkout_revieworder_list);

        mSubtotalRow = footer.findViewById(R.id.fragment_review_footer_subtotal_row);
        mDeliveryChargeRow = footer.findViewById(R.id.fragment_review_footer_deliverycharge_row);
        mSubTotal = (TextView) footer.findViewById(R.id.fragment_review_footer_subtotal);
        mDeliveryChargeAmount = (TextView) footer.findViewById(R.id.fragment_review_footer_deliverycharge_amount);
        mDeliveryChargeValue = (TextView) footer.findViewById(R.id.fragment_review_footer_deliverycharge_value);
        mTotal = (TextView) footer.findViewById(R.id.fragment_review_footer_total_amount);

        mChangeFor = (TextView) footer.findViewById(R.id.fragment_review_footer_changefor);
        mFirstName = (TextView) footer.findViewById(R.id.fragment_review_footer_firstname);
        mMiddleName = (TextView) footer.findViewById(R.id.fragment_review_footer_middlename);
        mLastName = (TextView) footer.findViewById(R.id.fragment_review_footer_lastname);
        mFloor = (TextView) footer.findViewById(R.id.fragment_review_footer_floor);
        mStreet = (TextView) footer.findViewById(R.id.fragment_review_footer_street);
        mArea = (TextView) footer.findViewById(R.id.fragment_review_footer_area);
        mCountry = (TextView) footer.findViewById(R.id.fragment_review_footer_country);
        mProvince = (TextView) footer.findViewById(R.id.fragment_review_footer_province);
        mCity = (TextView) footer.findViewById(R.id.fragment_review_footer_city);
        mContactNo = (TextView) footer.findViewById(R.id.fragment_review_footer_contactno);

        mStore = (TextView) footer.findViewById(R.id.fragment_review_footer_store);
        mDateTime = (TextView) footer.findViewById(R.id.fragment_review_footer_datetime);

        mPreferredStore = (TextView) footer.findViewById(R.id.fragment_review_footer_delivery_branch);
        mDeliveryInfoContainer = footer.findViewById(R.id.fragment_review_footer_deliveryinfo);
        mPickupInfoContainer = footer.findViewById(R.id.fragment_review_footer_pickupinfo);
        mChangeForContainer = footer.findViewById(R.id.fragment_review_footer_changefor_container);

        adapter = new ReviewItemAdapter(getActivity());

        // Shows a zero total until setIsDelivery fills in the real amounts.
        mTotal.setText("₱ " + StringHelper.getPriceFormat(0.0));

        // The footer is added before setAdapter, which older Android versions require for ListView
        // header and footer views.
        mListView.addFooterView(footer);
        mListView.setAdapter(adapter);

        //default
        setMemberDeliveryInfo(checkoutActivity.getDeliveryInfo(""), "0", true);
        return rootView;
    }

    /**
     * Shows or hides the subtotal and delivery-charge rows and recomputes the total. For delivery,
     * the total is the cart amount plus the activity's delivery charge: a cart of 250.0 with a
     * charge of 50.0 shows 250.0 as subtotal and 300.0 as total, each passed through
     * StringHelper.getPriceFormat. For pickup both rows are hidden, their text is left as it was,
     * and the total is the cart amount alone.
     */
    public void setIsDelivery(boolean isDelivery) {
        mSubtotalRow.setVisibility(isDelivery ? View.VISIBLE : View.GONE);
        // Same visibility as the subtotal row, written with the condition inverted.
        mDeliveryChargeRow.setVisibility(!isDelivery ? View.GONE : View.VISIBLE);
        double total = Cart.getTotalAmount();
        double deliveryCharge;

        if(isDelivery) {
            // The charge is read from the activity on each call, so calling again after that
            // charge changes updates the footer.
            deliveryCharge = ((CheckoutActivity) getActivity()).getDeliveryChargeAmount();
            mSubTotal.setText("₱ " + StringHelper.getPriceFormat(total));
            // The label shows the activity's getDeliveryChargeValue inside parentheses, next to
            // the computed amount.
            mDeliveryChargeValue.setText("DELIVERY CHARGE (" + ((CheckoutActivity) getActivity()).getDeliveryChargeValue() + ")");
            mDeliveryChargeAmount.setText("₱ " + StringHelper.getPriceFormat(deliveryCharge));

            total += deliveryCharge;
        }

        mTotal.setText("₱ " + StringHelper.getPriceFormat(total));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Switches the footer to delivery mode and copies the member's name, address, contact number
     * and value1 into it; m must not be null. The change-for row shows changeFor only for cash on
     * delivery; otherwise it is hidden and keeps whatever text it had.
     */
    public void setMemberDeliveryInfo(Member m, String changeFor, boolean isCashOnDelivery) {
        mPickupInfoContainer.setVisibility(View.GONE);
        mDeliveryInfoContainer.setVisibility(View.VISIBLE);

        if(isCashOnDelivery) {
            mChangeForContainer.setVisibility(View.VISIBLE);
            mChangeFor.setText(changeFor);
        }
        else
            mChangeForContainer.setVisibility(View.GONE);

        mFirstName.setText(m.getFirstName());
        mMiddleName.setText(m.getMiddleName());
        mLastName.setText(m.getLastName());
        mFloor.setText(m.getFloor());
        mStreet.setText(m.getStreet());
        mArea.setText(m.getArea());
        mCountry.setText(m.getCountry());
        mProvince.setText(m.getProvince());
        mCity.setText(m.getCity());
        mContactNo.setText(m.getContactNumber());
        mPreferredStore.setText(m.getValue1());

    }

    /**
     * Switches the footer to pickup mode with the given store and date-time text; the delivery
     * fields keep their old text but are hidden.
     */
    public void setPickupInfo(String store, String dateTime) {
        mPickupInfoContainer.setVisibility(View.VISIBLE);
        mDeliveryInfoContainer.setVisibility(View.GONE);
        mStore.setText(store);
        mDateTime.setText(dateTime);
    }
}
