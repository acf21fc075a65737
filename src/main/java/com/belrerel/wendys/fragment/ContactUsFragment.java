package com.belrerel.wendys.fragment;

import android.os.Bundle;

/**
 * Shows how to reach customer service. A plain page: a title and its text.
 */
public class ContactUsFragment extends PageFragment {

	/**
	 * The title and text are fixed here, so the arguments bundle carries nothing.
	 */
	public ContactUsFragment() {
		super("Contact Us",
				"Questions about an order or a store? Call our hotline at (02) 8000-0000, or "
				+ "write to us at support@example.com. We answer every day from 8 am to 10 pm.");
	}

	public static final ContactUsFragment newInstance() {
		ContactUsFragment fragment = new ContactUsFragment();
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}
}
