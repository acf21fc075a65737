/*
 * Shows a billing form prefilled from the stored Member and hands the edited values back to the
 * caller. onCreateView loads the Member through MemberDAO and copies ten of its fields into the
 * EditTexts. getMemberDetails writes the current text back into that same Member object and
 * returns it. For that reason it can only be called after the view exists. newInstance stores a
 * title in the arguments, but no shown code reads it.
 */
package com.belrerel.wendys.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrerel.wendys.R;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;

public class CheckoutBillingInfoFragment extends Fragment {
	
	private EditText mFirstname;
	private EditText mLastname;
	private EditText mMiddlename;
	private EditText mFloor;
	private EditText mStreet;
	private EditText mArea;
	private EditText mCountry;
	private EditText mProvince;
	private EditText mCity;
	private EditText mContactNumber;
	private Member member;
	private MemberDAO memberDAO;

	public static final CheckoutBillingInfoFragment newInstance(String title){
	    CheckoutBillingInfoFragment f = new CheckoutBillingInfoFragment();
	    // The Bundle capacity is only a sizing hint; one entry is stored.
	    Bundle bdl = new Bundle(2);
	    bdl.putString("title", title);
	    f.setArguments(bdl);
	    return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_checkout_billinginfo, container, false);
		
	    mFirstname = (EditText) rootView.findViewById(R.id.fragment_checkout_billinginfo_firstname);
	    mMiddlename = (EditText) rootView.findViewById(R.id.fragment_checkout_billinginfo_middlename);
	    mLastname = (EditText) rootView.findViewById(R.id.fragment_checkout_billinginfo_lastname);
	    mFloor = (EditText) rootView.findViewById(R.id.fragment_checkout_billinginfo_floor_dept_bldg);
	    mStreet = (EditText) rootView.findViewById(R.id.fragment_checkout_billinginfo_street);
	    mArea = (EditText) rootView.findViewById(R.id.fragment_checkout_billinginfo_area_sbdv_brgy);
	    mCountry = (EditText) rootView.findViewById(R.id.fragment_checkout_billinginfo_country);
	    mProvince = (EditText) rootView.findViewById(R.id.fragment_checkout_billinginfo_province);
	    mCity = (EditText) rootView.findViewById(R.id.fragment_checkout_billinginfo_city);
	    mContactNumber = (EditText) rootView.findViewById(R.id.fragment_checkout_billinginfo_contact_number);
	    
	    memberDAO = new MemberDAO(getActivity());
		// The Member is loaded each time the view is created, so the fields show the stored values
		// rather than earlier unsaved edits.
		member = memberDAO.getMember();
		setFieldsValue(member);
		
		return rootView;
	}
	
	/** Existing Member Details */
	private void setFieldsValue(Member member){
		mFirstname.setText(member.getFirstName());
		mMiddlename.setText(member.getMiddleName());
		mLastname.setText(member.getLastName());
		mFloor.setText(member.getFloor());
		mStreet.setText(member.getStreet());
		mArea.setText(member.getArea());
		mCountry.setText(member.getCountry());
		mProvince.setText(member.getProvince());
		mCity.setText(member.getCity());
		mContactNumber.setText(member.getContactNumber());
	}
	
	/**
	 * Changes the loaded Member in place rather than a copy. Each field comes from its EditText's
	 * text, so an empty field gives an empty string, not null. No shown code saves the result
	 * through memberDAO.
	 */
	public final Member getMemberDetails(){
		member.setFirstName(mFirstname.getText().toString());
		member.setMiddleName(mMiddlename.getText().toString());
		member.setLastName(mLastname.getText().toString());
		member.setFloor(mFloor.getText().toString());
		member.setStreet(mStreet.getText().toString());
		member.setArea(mArea.getText().toString());
		member.setCountry(mCountry.getText().toString());
		member.setProvince(mProvince.getText().toString());
		member.setCity(mCity.getText().toString());
		member.setContactNumber(mContactNumber.getText().toString());
		
		return member;
	}
}
