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
 * Shows how to reach customer service. A plain page: a title and its text.
 */
public class ContactUsFragment extends Fragment {

	public static final ContactUsFragment newInstance() {
		ContactUsFragment fragment = new ContactUsFragment();
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).showMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_page, container, false);
		((TextView) rootView.findViewById(R.id.fragment_page_title)).setText("Contact Us");
		((TextView) rootView.findViewById(R.id.fragment_page_text)).setText(
				"Questions about an order or a store? Call our hotline at (02) 8000-0000, or "
				+ "write to us at support@example.com. We answer every day from 8 am to 10 pm.");
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity) getActivity()).changeNavigatorToBackHome(true);
	}
}
