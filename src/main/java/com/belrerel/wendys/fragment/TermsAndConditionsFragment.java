package com.belrerel.wendys.fragment;

import android.os.Bundle;

/**
 * Shows the terms that apply to ordering through the app. A plain page: a title and its text.
 */
public class TermsAndConditionsFragment extends PageFragment {

	public TermsAndConditionsFragment() {
		super("Terms & Conditions",
				"By ordering through this app you agree that prices, items and delivery areas may "
				+ "change without notice, that orders are confirmed by our store or call center, "
				+ "and that a minimum purchase applies to delivery orders.");
	}

	/**
	 * Arguments are set but left empty; the page reads nothing from them, since its text is fixed
	 * in the constructor.
	 */
	public static final TermsAndConditionsFragment newInstance() {
		TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}
}
