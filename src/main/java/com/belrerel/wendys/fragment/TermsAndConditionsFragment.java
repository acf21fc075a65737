package com.belrerel.wendys.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.R;

/**
 * Shows the terms that apply to ordering through the app. A plain page: a title and its text.
 */
public class TermsAndConditionsFragment extends Fragment {

	public static final TermsAndConditionsFragment newInstance() {
		TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).showMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_page, container, false);
		((TextView) rootView.findViewById(R.id.fragment_page_title)).setText("Terms & Conditions");
		((TextView) rootView.findViewById(R.id.fragment_page_text)).setText(
				"By ordering through this app you agree that prices, items and delivery areas may "
				+ "change without notice, that orders are confirmed by our store or call center, "
				+ "and that a minimum purchase applies to delivery orders.");
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity) getActivity()).changeNavigatorToBackHome(true);
	}
}
