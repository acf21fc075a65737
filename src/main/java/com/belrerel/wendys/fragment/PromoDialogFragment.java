/*
 * Shows the nearby promos as a swipeable pager inside a dialog, with a page indicator, a count
 * label and a close control. The constructor copies the promos into the arguments. onCreateView
 * reads them back, builds one NearbyPromoFragment page per promo and binds the pager to the
 * indicator.
 */
package com.belrerel.wendys.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belrerel.wendys.R;
import com.belrerel.wendys.adapter.NearbyPromoSliderAdapter;
import com.belrerel.wendys.db.entity.Promo;
import com.belrerel.wendys.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PromoDialogFragment extends DialogFragment {
	
	private List<Promo> list;
	
	private NearbyPromoSliderAdapter adapter;
	
	/**
	 * Used by the system when it recreates the dialog; the promos come back from the arguments.
	 */
	public PromoDialogFragment() {
	}
	
	public PromoDialogFragment(List<Promo> list) {
		Bundle bundle = new Bundle(1);
		// Copied into an ArrayList because putSerializable needs a Serializable value, and the
		// List interface does not promise one.
		bundle.putSerializable("list", new ArrayList<Promo>(list));
		setArguments(bundle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearbypromo_pager, container);
        list = (List<Promo>)getArguments().getSerializable("list");
        ViewPager mViewPager = (ViewPager)view.findViewById(R.id.fragment_nearbypromo_pager_viewpager);
        CirclePageIndicator mIndicator = (CirclePageIndicator)view.findViewById(R.id.fragment_nearbypromo_pager_indicator);
        TextView mLabel = (TextView)view.findViewById(R.id.fragment_nearbypromo_pager_label);
        TextView mClose = (TextView)view.findViewById(R.id.fragment_nearbypromo_pager_close);
        // Plural only above one: 1 gives "We found (1) promo nearby!", 3 gives "We found (3)
        // promos nearby!", and 0 gives "(0) promo".
        mLabel.setText(new StringBuilder("We found (").append(list.size()).append(") ").append(list.size() > 1 ? "promos":"promo").append(" nearby!").toString());
        mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        // The child fragment manager is used because the pages are fragments nested inside this
        // dialog fragment.
        adapter = new NearbyPromoSliderAdapter(getChildFragmentManager(), getFragments());
		mViewPager.setAdapter(adapter);
		// Bound after the adapter is set, so the indicator can read the page count.
		mIndicator.setViewPager(mViewPager);
        
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
	}
	
	/**
	 * One page per promo, in list order, so page i shows list.get(i).
	 */
	private List<NearbyPromoFragment> getFragments(){
		List<NearbyPromoFragment> fragmentList = new ArrayList<NearbyPromoFragment>();
		for(Promo promo : list){
			fragmentList.add(NearbyPromoFragment.newInstance(promo));
		}
		return fragmentList;
	}
}
