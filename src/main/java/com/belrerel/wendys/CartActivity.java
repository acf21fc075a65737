/*
 * Shows the cart as a list whose footer holds the total, an add-more link and a checkout link, and
 * reports the user's choice back to the calling activity through result codes. The signed-in
 * member is read once from the local database and, together with a minimum cart total, gates
 * checkout. Checkout runs as a child activity with request code 1; when it returns RESULT_OK the
 * cart is emptied and this screen also finishes with RESULT_OK.
 */
package com.belrerel.wendys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.wendys.adapter.CartItemAdapter;
import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.fragment.MessageDialogFragment;

public class CartActivity extends FragmentActivity implements View.OnClickListener {
    public static final String HOME_FLAG = "HOME_FLAG";
    public static final int RESULT_NO_MEMBER = 1001;
    /**
     * Any child activity that finishes with this code makes the list refresh, whatever its request
     * code.
     */
    public static final int RESULT_EDIT_ITEM = 1002;
    private ListView mListView;
    private TextView mTotalAmount;
    private TextView mContinue;
    private TextView mAddMore;
    private MessageDialogFragment mDialogFragment;
    private CartItemAdapter adapter;
    private MemberDAO memberDAO;
    private Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initComponents();
    }

    private void initComponents() {
        View footerView = getLayoutInflater().inflate(R.layout.fragment_cart_footer, null);

        memberDAO = new MemberDAO(this);
        // The member is read only here, so a login that happens while this screen stays open is
        // not seen until the activity is created again.
        member = memberDAO.getMember();

        mListView = (ListView) findViewById(R.id.activity_cart_list);
        mTotalAmount = (TextView) footerView.findViewById(R.id.fragment_cart_footer_total_amount);
        mAddMore = (TextView) footerView.findViewById(R.id.fragment_cart_footer_add_more);
        mContinue = (TextView) footerView.findViewById(R.id.fragment_cart_footer_continue_checkout);

        // The adapter is given the footer's total view, so the footer must already be inflated and
        // its views looked up before this line.
        adapter = new CartItemAdapter(this, mTotalAmount);

        mAddMore.setOnClickListener(this);
        mContinue.setOnClickListener(this);

        // The footer is added before setAdapter, which ListView on older Android releases
        // requires.
        mListView.addFooterView(footerView);
        mListView.setAdapter(adapter);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_cart_footer_add_more: {
                Intent data = new Intent();
                // Going back for more items finishes with RESULT_OK plus the HOME_FLAG extra, so
                // the caller can tell this case apart from a completed checkout, which returns
                // RESULT_OK with no data.
                data.putExtra(HOME_FLAG, "100");
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            }

            case R.id.fragment_cart_footer_continue_checkout: {
                if (member == null) {
                    showLoginDialog();
                    return;
                }
                // For the minimum order check, a total of 249.99 shows the non-cancelable failure
                // dialog and stops here, while exactly 250.0 goes on to checkout.
                if (Cart.getTotalAmount() < 250.0) {
                    mDialogFragment = new MessageDialogFragment(
                            "Checkout Failed",
                            "You need to have a minimum purchase of P250 to continue."
                    );
                    mDialogFragment.setCancelable(false);
                    mDialogFragment.show(getSupportFragmentManager(), "");
                    return;
                }
                // Request code 1 is matched in onActivityResult to detect a finished checkout.
                startActivityForResult(new Intent(this, CheckoutActivity.class), 1);
                break;
            }
        }
    }

    private void showLoginDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Kindly login first before checking out your orders.");

        alertDialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The result is set before finish so the caller receives RESULT_NO_MEMBER; the
                // Cancel button leaves the user on the cart.
                setResult(RESULT_NO_MEMBER);
                dialog.dismiss();
                finish();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public void back(View view) {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks run independently: a successful checkout clears the shared cart, refreshes
        // the list and passes RESULT_OK up before finishing, while RESULT_EDIT_ITEM from any
        // request only refreshes the rows.
        if (RESULT_OK == resultCode && requestCode == 1) {
            Cart.clear();
            adapter.notifyDataSetChanged();
            setResult(RESULT_OK);
            finish();
        }
        if (RESULT_EDIT_ITEM == resultCode) {
            adapter.notifyDataSetChanged();
        }

    }
}
