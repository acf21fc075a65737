/*
 * Shows the stored member's profile and lets the user edit the contact number, address lines and
 * province or city, then posts the changes to the server. Details are read from MemberDAO into the
 * views by setDetails. The province spinner rebuilds the city list through onItemSelected. Submit
 * validates, builds a Member with getFieldValues and runs UpdateMemberTask; on success the task
 * replaces the stored member and refreshes the form. The fragment must be hosted by MainActivity,
 * which it casts to in two lifecycle methods.
 */
package com.belrerel.wendys.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.ProvinceCityConstant;
import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.RestClient;
import com.belrerel.wendys.utility.StringHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	private Member member;
	private MemberDAO memberDAO;
	
	private TextView mEmail; 
	private TextView mFirstName; 
	private TextView mMiddleName; 
	private TextView mLastName;
	private Spinner mCountry;
	private Spinner mProvince;
	private Spinner mCity;
	private EditText mContactNumber;
	private EditText mFloor;
	private EditText mStreet;
	private EditText mArea;
	private View mSubmit;
	private View mChangePassword;
	
	private ArrayAdapter<String> cityArrayAdapter;
	private ArrayAdapter<String> provinceArrayAdapter;
	
	/**
	 * An empty bundle is attached so getArguments is never null for this fragment.
	 */
	public static final ProfileFragment newInstance(){
		ProfileFragment fragment = new ProfileFragment();
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		( (MainActivity)getActivity() ).showMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		mEmail = (TextView)rootView.findViewById(R.id.fragment_profile_email); 
		mFirstName = (TextView)rootView.findViewById(R.id.fragment_profile_firstname); 
		mMiddleName = (TextView)rootView.findViewById(R.id.fragment_profile_middlename); 
		mLastName = (TextView)rootView.findViewById(R.id.fragment_profile_lastname);
		mContactNumber = (EditText)rootView.findViewById(R.id.fragment_profile_contact_number);
		mFloor = (EditText)rootView.findViewById(R.id.fragment_profile_floor_dept_bldg);
		mStreet = (EditText)rootView.findViewById(R.id.fragment_profile_street);
		mArea = (EditText)rootView.findViewById(R.id.fragment_profile_area_sbdv_brgy);
		mCountry = (Spinner)rootView.findViewById(R.id.fragment_profile_country);
		mProvince = (Spinner)rootView.findViewById(R.id.fragment_profile_province);
		mCity = (Spinner)rootView.findViewById(R.id.fragment_profile_city);
		mSubmit = rootView.findViewById(R.id.fragment_profile_submit);
		mChangePassword = rootView.findViewById(R.id.fragment_profile_changepass);
		
		
		// The province adapter is backed by PROVINCE_ARRAY in its own order, which lets
		// onItemSelected map a spinner index straight back to an array entry.
		provinceArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,Arrays.asList(ProvinceCityConstant.PROVINCE_ARRAY));
		provinceArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mProvince.setAdapter(provinceArrayAdapter);
		
		// Starts empty; cities are filled either from the stored province in setDetails or by a
		// province selection.
		cityArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,new ArrayList<String>());
		cityArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCity.setAdapter(cityArrayAdapter);
		
		mProvince.setOnItemSelectedListener(this);
		
		mSubmit.setOnClickListener(this);
		mChangePassword.setOnClickListener(this);
		
		// The DAO is created inside getMember, so this call must come before anything that uses
		// memberDAO, including the update task.
		member = getMember();
		setDetails(member);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		( (MainActivity)getActivity() ).changeNavigatorToBackHome(true);
		
	}
	
	/**
	 * Loads the cities for the stored province before the selections are set, so getPosition can
	 * find the stored city; a province missing from the map leaves the city list empty.
	 */
	private void setDetails(Member member){
		cityArrayAdapter.clear();
		if(ProvinceCityConstant.PROVINCE_CITY_MAP.containsKey(member.getProvince())) cityArrayAdapter.addAll(ProvinceCityConstant.PROVINCE_CITY_MAP.get(member.getProvince()));
		cityArrayAdapter.notifyDataSetChanged();

		mEmail.setText(member.getEmail());
		mFirstName.setText(member.getFirstName());
		mMiddleName.setText(member.getMiddleName());
		mLastName.setText(member.getLastName());
		mFloor.setText(member.getFloor());
		mStreet.setText(member.getStreet());
		mArea.setText(member.getArea());
		// ArrayAdapter.getPosition returns -1 when the stored value is not in the list.
		mProvince.setSelection(provinceArrayAdapter.getPosition(member.getProvince()));
		mCity.setSelection(cityArrayAdapter.getPosition(member.getCity()));
		mContactNumber.setText(member.getContactNumber());
	}
	
	private Member getMember(){
		memberDAO = new MemberDAO(getActivity());
		return memberDAO.getMember();
	}
	
	private void showChangePasswordDialog(){
		// Reads the member again from the DAO rather than reusing the field, so the dialog sees
		// the latest stored row.
		ChangePasswordDialogFragment dialogFragment = new ChangePasswordDialogFragment(getMember());
		dialogFragment.show(getActivity().getSupportFragmentManager(), "");
	}
	
	/**
	 * Id, email and names are copied from the loaded member, not from the views; only country,
	 * contact, address and spinner choices come from the form.
	 */
	private Member getFieldValues(){
		Member m = new Member();
		m.setId(member.getId());
		m.setEmail(member.getEmail());
		m.setFirstName(member.getFirstName());
		m.setMiddleName(member.getMiddleName());
		m.setLastName(member.getLastName());
		m.setCountry((String)mCountry.getSelectedItem());
		m.setContactNumber(mContactNumber.getText().toString());
		m.setFloor(mFloor.getText().toString());
		m.setStreet(mStreet.getText().toString());
		m.setArea(mArea.getText().toString());
		m.setProvince((String)mProvince.getSelectedItem());
		m.setCity((String)mCity.getSelectedItem());
		return m;
	}

	@Override
	public void onClick(View v) {
		if(R.id.fragment_profile_changepass == v.getId()){
			showChangePasswordDialog();
		}
		// Both ids are checked independently, but each view carries only one of them.
		if(R.id.fragment_profile_submit == v.getId()){
			if(validFields()){
				new UpdateMemberTask().execute(getFieldValues());
			}else{
				Toast.makeText(getActivity(), "Please complete required fields", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Every check runs, with no early return; any one of floor, street, area or contact being
	 * empty makes the result false. Name and email are not checked because they are not taken from
	 * the form.
	 */
	private boolean validFields(){
		boolean flag = true;
		if(StringHelper.isEmpty(mFloor.getText().toString())) flag = false;
		if(StringHelper.isEmpty(mStreet.getText().toString()))flag = false;
		if(StringHelper.isEmpty(mArea.getText().toString()))flag = false;
		if(StringHelper.isEmpty(mContactNumber.getText().toString()))flag = false;
		return flag;
	}
	
	/**
	 * City Dropdown Implementation
	 */

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int index,
			long id) {
		// Index is valid for PROVINCE_ARRAY because the spinner's adapter was built from that
		// array.
		String [] citiesArray = ProvinceCityConstant.PROVINCE_CITY_MAP.get(ProvinceCityConstant.PROVINCE_ARRAY[index]);
		cityArrayAdapter.clear();
		cityArrayAdapter.addAll(Arrays.asList(citiesArray));
		cityArrayAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	/**
	 * Posts the edited member and turns the reply into the new stored member. The progress dialog
	 * is created on the UI thread in onPreExecute, and the request runs off it.
	 */
	class UpdateMemberTask extends AsyncTask<Member, Void, Member>{
		
		private RestClient restClient;
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			restClient = new RestClient(UrlConstant.UPDATE_MEMBER_URL);
			restClient.addHeader("Accept", "application/json,text/html");
			dialog = ProgressDialog.show(getActivity(), "Updating Member Details", "Please wait...");
		}

		@Override
		protected Member doInBackground(Member... params) {
			Member member = params[0];
			try {
				// The email is sent as both username and email.
				restClient.addParam("id", member.getId()+"");
				restClient.addParam("username", member.getEmail());
				restClient.addParam("email", member.getEmail());
				restClient.addParam("firstname", member.getFirstName());
				restClient.addParam("middlename", member.getMiddleName());
				restClient.addParam("lastname", member.getLastName());
				restClient.addParam("mobile", member.getContactNumber());
				restClient.addParam("info1", member.getFloor());
				restClient.addParam("address1", member.getStreet());
				restClient.addParam("address2", member.getArea());
				restClient.addParam("info2", member.getCountry());
				restClient.addParam("province", member.getProvince());
				restClient.addParam("city", member.getCity());
				restClient.execute(RequestMethod.POST);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only HTTP 200 with a JSON body that parses yields a Member built from the reply;
			// every other path falls through to a newly constructed Member.
			if (HttpURLConnection.HTTP_OK == restClient.getResponseCode()){
				Log.i("REQUEST OK - RESPONSE", restClient.getResponse()+"");
				try {
					JSONObject jsonObject = new JSONObject(restClient.getResponse());
					return new Member(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Log.d("REQUEST NOT OKAY", restClient.getErrorMessage()+"");
			}
			return new Member();
		}
		
		@Override
		protected void onPostExecute(Member member) {
			// The toasts take their context from the progress dialog.
			if(dialog.isShowing()) dialog.dismiss();
			// An id of -1 is treated as a failed update, and nothing stored is changed.
			if(member.getId() == -1){
				Toast.makeText(dialog.getContext(), "Update failed!", Toast.LENGTH_LONG).show();
			}else{
				// Clearing and inserting keeps a single member row; it is then read back and shown
				// so the form reflects what was stored.
				memberDAO.deleteAll();
				memberDAO.insert(member);
				member = getMember();
				setDetails(member);
				Toast.makeText(dialog.getContext(), "Update successful!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
