/*
 * Shows one promo as a single page of the nearby-promo slider. newInstance stores the promo in the
 * arguments, and onCreateView reads it back to fill in the label, the details and the image.
 */
package com.belrerel.wendys.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.wendys.R;
import com.belrerel.wendys.db.entity.Promo;
import com.belrerel.wendys.utility.StringHelper;
import com.loopj.android.image.SmartImageView;

public class NearbyPromoFragment extends Fragment {

	
	public static final String KEY_CONTENT = "content";
	
	private Promo promo;
	
	/**
	 * Use this factory rather than the constructor so the promo is in the arguments and comes back
	 * after recreation.
	 */
	public static NearbyPromoFragment newInstance(Promo promo){
		NearbyPromoFragment fragment = new NearbyPromoFragment();
		Bundle bundle = new Bundle(1);
		bundle.putSerializable(KEY_CONTENT, promo);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here (false) because the pager that holds the page adds the view itself.
		View rootView = inflater.inflate(R.layout.fragment_nearbypromo, container, false);
		
		TextView mLabel = (TextView)rootView.findViewById(R.id.fragment_nearbypromo_label);
		TextView mDetails = (TextView)rootView.findViewById(R.id.fragment_nearbypromo_details);
		SmartImageView mImage = (SmartImageView)rootView.findViewById(R.id.fragment_nearbypromo_image);
		
		promo = (Promo)getArguments().getSerializable(KEY_CONTENT);
		mLabel.setText(promo.getName());
		mDetails.setText(promo.getDescription());
		
		// The test is on getImageUrl, but the address loaded is getCompleteImageUrl; with no image
		// URL the view keeps its layout default.
		if(StringHelper.isNotEmpty(promo.getImageUrl())){
			mImage.setImageUrl(promo.getCompleteImageUrl());
		}
		
		return rootView;
	}
}
