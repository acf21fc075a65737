/*
 * A confirmation dialog with a title, a message and Yes/No buttons, all text taken from its
 * arguments. Yes calls dialogFinishOrder when the host is a CheckoutActivity and then dismisses;
 * No only dismisses.
 */
package com.belrerel.wendys.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belrerel.wendys.CheckoutActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.utility.StringHelper;

public class ConfirmDialogFragment extends DialogFragment {

    private TextView mTitle;
    private TextView mMessage;
    private TextView mYes;
    private TextView mNo;
    private String message;
    private String title;

    /**
     * Used by the system when it recreates the dialog; title and message come back from the
     * arguments.
     */
    public ConfirmDialogFragment() {
    }

    /**
     * Title and message are kept in the arguments, so a recreated dialog shows them again.
     * setCancelable(false) means Back and outside taps do nothing, so only Yes or No closes it.
     */
    public ConfirmDialogFragment(String title, String message) {
        super();
        Bundle bundle = new Bundle(2);
        bundle.putString("title", title);
        bundle.putString("message", message);
        setArguments(bundle);
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Text is read from the arguments each time the view is built, not from the constructor's
        // parameters.
        View v = inflater.inflate(R.layout.dialog_confirm, container);
        mTitle = (TextView) v.findViewById(R.id.dialog_confirm_title);
        mMessage = (TextView) v.findViewById(R.id.dialog_confirm_content);
        mYes = (TextView) v.findViewById(R.id.dialog_confirm_yes);
        mNo = (TextView) v.findViewById(R.id.dialog_confirm_no);
        title = getArguments().getString("title");
        message = getArguments().getString("message");

        //Populate

        if (StringHelper.isEmpty(title)) {
            // A null or empty title removes the title view, so no blank space is left above the
            // message.
            mTitle.setVisibility(View.GONE);
        } else {
           mTitle.setText(title);
        }

        // A null or empty message leaves the content view with its layout text.
        if (StringHelper.isNotEmpty(message)) {
            mMessage.setText(message);
        }

        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With any other host activity, Yes just closes the dialog.
                if (getActivity() instanceof CheckoutActivity)
                    ((CheckoutActivity) getActivity()).dialogFinishOrder();

                dismiss();
            }
        });

        mNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Drops the window's title bar; requestFeature must run before the window's content is
        // set, which DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;

    }

}
