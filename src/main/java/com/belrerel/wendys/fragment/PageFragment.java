/*
 * Shows a fixed title and text, given by a subclass's constructor, in the fragment_page layout.
 * onCreateView fills both text views and calls MainActivity.showMenu(true), and onViewCreated then
 * calls changeNavigatorToBackHome(true). Both casts mean the hosting activity must be a
 * MainActivity, or a ClassCastException follows.
 */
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
 * A plain page of the drawer or of a finished step: a title and its text.
 */
public abstract class PageFragment extends Fragment {

	private final String title;
	private final String text;

	protected PageFragment(String title, String text) {
		this.title = title;
		this.text = text;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).showMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_page, container, false);
		((TextView) rootView.findViewById(R.id.fragment_page_title)).setText(title);
		((TextView) rootView.findViewById(R.id.fragment_page_text)).setText(text);
		return rootView;
	}

	/**
	 * Runs after onCreateView has returned the view, so the navigator change always follows the
	 * menu call.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity) getActivity()).changeNavigatorToBackHome(true);
	}
}
