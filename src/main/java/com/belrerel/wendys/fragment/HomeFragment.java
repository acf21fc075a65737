/*
 * Inflates the home layout, wires its five buttons to this fragment's onClick, and swaps the
 * chosen screen into frame_container on the back stack so Back returns here. A MemberDAO made in
 * onCreateView is asked again on each rewards tap, so a login made after the view was built is
 * seen. The activity is told to show its menu when the view is made and gets
 * changeNavigatorToBackHome(false) once the view exists, where OrderHistoryFragment passes true.
 */
package com.belrerel.wendys.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.db.dao.MemberDAO;

/**
 * The home screen: opens the menu, promos, stores and the rewards screens. The rewards screens
 * need a stored member; without one the login message is shown instead. The register button
 * (handled by MainActivity.register) is shown only while nobody is logged in.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	private MemberDAO memberDAO;

	public static final HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).showMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		memberDAO = new MemberDAO(getActivity());

		rootView.findViewById(R.id.fragment_home_menu).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_promos).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_stores).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_qrcode).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_rewards).setOnClickListener(this);
		// Visibility is decided once per view creation, so it follows a login or logout only when
		// the view is rebuilt, e.g. on coming back from the back stack.
		rootView.findViewById(R.id.fragment_home_register)
				.setVisibility(memberDAO.getMember() == null ? View.VISIBLE : View.GONE);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity) getActivity()).changeNavigatorToBackHome(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_home_menu:
			open(CategoryFragment.newInstance());
			break;
		case R.id.fragment_home_promos:
			open(PromosFragment.newInstance("PROMOS"));
			break;
		case R.id.fragment_home_stores:
			open(StoreFragment.newInstance());
			break;
		case R.id.fragment_home_qrcode:
			openRewards(RewardsQRCode.newInstance());
			break;
		case R.id.fragment_home_rewards:
			openRewards(RewardsFragment.newInstance());
			break;
		}
	}

	/**
	 * The stored member is checked at tap time; with none, a message dialog is shown and the
	 * fragment made for the tap is dropped unused.
	 */
	private void openRewards(Fragment fragment) {
		if (memberDAO.getMember() == null) {
			new MessageDialogFragment("Rewards Info",
					"You need to login first to see your rewards.", "Okay")
					.show(getFragmentManager(), "");
		} else {
			open(fragment);
		}
	}

	/**
	 * replace removes the current screen from the container and addToBackStack(null) lets Back
	 * undo the swap, returning to the home screen.
	 */
	private void open(Fragment fragment) {
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment)
				.addToBackStack(null).commit();
	}
}
