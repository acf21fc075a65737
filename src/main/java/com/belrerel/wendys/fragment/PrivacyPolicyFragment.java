package com.belrerel.wendys.fragment;

import android.os.Bundle;

/**
 * Shows how the member's details are used. A plain page: a title and its text.
 */
public class PrivacyPolicyFragment extends PageFragment {

	public PrivacyPolicyFragment() {
		super("Privacy Policy",
				"We keep the details you give us, such as your name, address, contact number and "
				+ "email, only to process your orders and rewards. We do not sell or share them "
				+ "with others.");
	}

	/**
	 * The bundle stays empty: title and text come from the constructor, so re-creation needs no
	 * saved arguments.
	 */
	public static final PrivacyPolicyFragment newInstance() {
		PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}
}
