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
 * Shows how the member's details are used. A plain page: a title and its text.
 */
public class PrivacyPolicyFragment extends Fragment {

	public static final PrivacyPolicyFragment newInstance() {
		PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).showMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_page, container, false);
		((TextView) rootView.findViewById(R.id.fragment_page_title)).setText("Privacy Policy");
		((TextView) rootView.findViewById(R.id.fragment_page_text)).setText(
				"We keep the details you give us, such as your name, address, contact number and "
				+ "email, only to process your orders and rewards. We do not sell or share them "
				+ "with others.");
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity) getActivity()).changeNavigatorToBackHome(true);
	}
}
