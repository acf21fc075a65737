/*
 * Shows a one-button message dialog whose title, message and button label travel in the fragment
 * arguments, so a recreated dialog reads them back in onCreateView. The button closes the dialog
 * and, only when the host is CheckoutActivity, also calls its dialogButtonAction.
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

/**
 * Not cancelable, so the button is the only way to close it.
 */
public class MessageDialogFragment extends DialogFragment {
	
	private String title;
	private String message;
	private String buttonText;
	
	private TextView mTitle;
	private TextView mMessage;
	private TextView mButton;
	
	/**
	 * Used by the system when it recreates the dialog; the texts come back from the arguments.
	 */
	public MessageDialogFragment() {
	}
	
	/**
	 * Two-text form; the button label defaults to "Close".
	 */
	public MessageDialogFragment(String title, String message){
		this(title,message,"Close");
	}
	
	public MessageDialogFragment(String title, String message, String buttonText) {
		Bundle bundle = new Bundle(3);
		bundle.putString("title", title);
		bundle.putString("message", message);
		bundle.putString("buttonText", buttonText);
		// Keeping the texts in the arguments, not only in fields, lets them survive when the
		// system recreates the fragment through the empty constructor.
		setArguments(bundle);
		// Back and touches outside the dialog do not close it.
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container);
        mTitle = (TextView)view.findViewById(R.id.dialog_message_title);
        mMessage = (TextView)view.findViewById(R.id.dialog_message_content);
        mButton = (TextView)view.findViewById(R.id.dialog_message_button);
        title = getArguments().getString("title");
        message = getArguments().getString("message");
        buttonText = getArguments().getString("buttonText");
        
        // An empty title removes the title view entirely (GONE), so it takes no space; an empty
        // message leaves the layout's own text untouched.
        if(StringHelper.isEmpty(title)){
        	mTitle.setVisibility(View.GONE);
        }else{
        	mTitle.setText(title);
        }
        
        if(StringHelper.isNotEmpty(message)){
        	mMessage.setText(message);
        }
        
        mButton.setText(buttonText);
        mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the host is told, so whatever dialogButtonAction does next
				// happens with the dialog already closing.
				dismiss();
				// Any other host gets only the dismiss.
				if(getActivity() instanceof CheckoutActivity) {
					CheckoutActivity activity = (CheckoutActivity)getActivity();
					activity.dialogButtonAction();
				}
			}
		});
        
        // Requested here, before the returned view becomes the dialog's content, because a window
        // feature can only be requested before content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
	}
}
