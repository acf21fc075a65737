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
 * Shown in place of the register form after a registration the server accepted. The new member
 * is not stored here, so the next step is LOGIN.
 */
public class ThankYouFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).showMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_page, container, false);
		((TextView) rootView.findViewById(R.id.fragment_page_title)).setText("Thank You!");
		((TextView) rootView.findViewById(R.id.fragment_page_text)).setText(
				"Thank you for registering. To log in, choose LOGIN in the menu of the home "
				+ "screen and enter your email and password.");
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity) getActivity()).changeNavigatorToBackHome(true);
	}
}
