/*
 * Gathers the checkout choices for an order: delivery or dine-in/pick-up, the billing address or a
 * newly typed one, the payment type, and for pick-up a store, date and time. onCreateView binds
 * every widget and loads the store spinner from StoreDAO and the province spinner from
 * ProvinceCityConstant. It makes this fragment the shared listener for the three radio groups and
 * the province spinner. Radio changes show, hide, enable or disable rows, and a province pick
 * refills the city list. The date and time pickers both write into mCalendar, which the time check
 * reads. The public getters read widgets, so they work only after the view exists.
 */
package com.belrerel.wendys.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belrerel.wendys.CheckoutActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.constant.ProvinceCityConstant;
import com.belrerel.wendys.db.dao.StoreDAO;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.db.entity.Store;
import com.belrerel.wendys.utility.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the OnCheckedChangeListener for all three radio groups and as the province spinner's
 * OnItemSelectedListener; the store spinner gets its own anonymous listener instead.
 */
public class CheckoutDeliveryInfoFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, OnItemSelectedListener {

	private RadioGroup mDeliveryAddGroup;
	private RadioGroup mOrderTypeGroup;
	private RadioGroup mPaymentTypeGroup;
	
	private EditText mFirstname;
	private EditText mLastname;
	private EditText mMiddlename;
	private EditText mFloor;
	private EditText mStreet;
	private EditText mArea;
	private Spinner mCountry;
	private Spinner mProvince;
	private Spinner mCity;
	private EditText mContactNumber;
	private EditText mChangeFor;
	private EditText mSpecialInstruction;
	
	private TextView mDeliveryCharge;
	
	private TextView mStoreHours;
	private Spinner mStore;
	private EditText mPreferredDate;
	private EditText mPreferredTime;
	
	private RadioButton mRadioCod;
	private RadioButton mRadioNewAddress;
	private RadioButton mRadioSameAsBilling;
	
	private View mNewAddressFrame;
	
	private View mPickupRow;

	private View mChangeForRow;
	
	/**
	 * Starts true and is changed only in onCheckedChanged; getComments and isValidChangeFor branch
	 * on it.
	 */
	private boolean isDelivery = true;

	/**
	 * Cart subtotal plus the activity's delivery charge, computed once in onCreateView;
	 * isValidChangeFor compares the cash tendered against it.
	 */
	private double totalAmount = 0;
	
	private ArrayAdapter<String> provinceArrayAdapter;
	
	private ArrayAdapter<String> cityArrayAdapter;
	
	private ArrayAdapter<Store> storeArrayAdapter;
	
	private DatePickerDialog.OnDateSetListener dateListener;
	private TimePickerDialog.OnTimeSetListener timeListener;
	
	/**
	 * Holds the chosen pick-up date and time. The date listener sets the day and the time listener
	 * sets hour and minute on that same day. It also seeds both pickers and gives
	 * convertToCalendar its day.
	 */
	private Calendar mCalendar;
	
	/**
	 * These patterns fix the text that getPreferredDate and getPreferredTime return, for example
	 * "03-07-2024" and the 24-hour "18:45".
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
	private final SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Stays 0 until an address radio fires onCheckedChanged; getDeliveryAddressRadio maps 0 to the
	 * same-as-billing id.
	 */
	private int deliveryAddressRadio = 0 ;
	
	private TextView mTotalAmount;
	
	private StoreDAO storeDAO;
	
	/**
	 * Set only by the store spinner listener, and the time listener reads its hours, so a store
	 * must be selected before a time is checked.
	 */
	private Store preferredStore;
	
    public static final CheckoutDeliveryInfoFragment newInstance(String title) {
    	CheckoutDeliveryInfoFragment fragment = new CheckoutDeliveryInfoFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_checkout_deliveryinfo, container, false);
		
		// The DAO must exist before getStoreList runs when the store adapter is built below.
		storeDAO = new StoreDAO(getActivity());

        mDeliveryAddGroup = (RadioGroup) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_address_group);
        mOrderTypeGroup = (RadioGroup) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_ordertype_group);
        mPaymentTypeGroup = (RadioGroup) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_paymenttype_group);
        
        mNewAddressFrame = rootView.findViewById(R.id.fragment_checkout_deliveryinfo_new_address_frame);
        
        mFirstname = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_firstname);
        mMiddlename = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_middlename);
        mLastname = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_lastname);
        mFloor = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_floor_dept_bldg);
        mStreet = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_street);
        mArea = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_area_sbdv_brgy);
        mCountry = (Spinner) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_country);
        mProvince = (Spinner) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_province);
        mCity = (Spinner) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_city);
        mContactNumber = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_contact_number);
        mChangeFor = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_changefor);
        mSpecialInstruction = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_specialinstruction);
        
        mDeliveryCharge = (TextView) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_deliverycharge);
        
        mStoreHours = (TextView) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_store_hours);
        mStore = (Spinner) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_store);
        mPreferredDate = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_preferred_date);
        mPreferredTime = (EditText) rootView.findViewById(R.id.fragment_checkout_deliveryinfo_preferred_time);
        
        mTotalAmount = (TextView)rootView.findViewById(R.id.fragment_checkout_deliveryinfo_amount);
        
        mRadioCod = (RadioButton) rootView.findViewById(R.id.radio_cod);
        mRadioNewAddress = (RadioButton) rootView.findViewById(R.id.radio_new_address);
        mRadioSameAsBilling = (RadioButton)rootView.findViewById(R.id.radio_same_as_billing);
        
        mPickupRow = rootView.findViewById(R.id.fragment_checkout_deliveryinfo_pickup_row);

        mChangeForRow = rootView.findViewById(R.id.fragment_checkout_deliveryinfo_changefor_row);
		
		// The new-address fields start hidden; only the radio_new_address case of onCheckedChanged
		// shows them.
		mNewAddressFrame.setVisibility(View.GONE);
		
		// One handler serves all three groups; the switch in onCheckedChanged tells them apart by
		// the checked button id, so ids must be unique across groups.
		mDeliveryAddGroup.setOnCheckedChangeListener(this);
		mOrderTypeGroup.setOnCheckedChangeListener(this);
		mPaymentTypeGroup.setOnCheckedChangeListener(this);
		
		// The store list is read once, when the view is created.
		storeArrayAdapter = new ArrayAdapter<Store>(getActivity(), android.R.layout.simple_spinner_item, getStoreList());
		storeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mStore.setAdapter(storeArrayAdapter);
		
		provinceArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Arrays.asList(ProvinceCityConstant.PROVINCE_ARRAY));
		provinceArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mProvince.setAdapter(provinceArrayAdapter);
		
		// Starts empty; onItemSelected fills it when the province spinner reports a selection.
		cityArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>());
		cityArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCity.setAdapter(cityArrayAdapter);
		
		mProvince.setOnItemSelectedListener(this);
		
		mStore.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a store clears date and time because the time check depends on that
				// store's hours.
				preferredStore = (Store) mStore.getSelectedItem();
				mStoreHours.setText("Store Hours : " + preferredStore.getOpeningTime() + " - " + preferredStore.getClosingTime());
	        	mPreferredDate.setText("");
	        	mPreferredTime.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mCalendar = Calendar.getInstance();
		
		dateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar currentDate = Calendar.getInstance();
				mCalendar.set(Calendar.YEAR, year);
				mCalendar.set(Calendar.MONTH, monthOfYear);
				mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// Giving the picked day the current clock time makes the comparison depend on the
				// day alone. At 14:00, today becomes 14:35, which is not before now, so it is
				// accepted. Yesterday becomes yesterday 14:35, which is before now, so it is
				// rejected.
				mCalendar.set(Calendar.HOUR_OF_DAY, currentDate.get(Calendar.HOUR_OF_DAY));
				mCalendar.set(Calendar.MINUTE, currentDate.get(Calendar.MINUTE));
				//current time + 30+5 (prep time + buffer)
				mCalendar.add(Calendar.MINUTE, 35);
				//checks whether selected date is !before current date.
				if (mCalendar.before(currentDate)) {
	            	Toast.makeText(getActivity(), 
	            			"Selected date is not valid!", 
	            			Toast.LENGTH_LONG).show();
	            	// Dropping focus lets the next tap on the field regain focus, which reopens
	            	// the picker through the focus listener.
	            	mPreferredDate.clearFocus();		            		
	            } else {
	            	// the 35 minutes may run past midnight; the picked day is kept
	            	mCalendar.set(year, monthOfYear, dayOfMonth);
	        		// updateDateText also clears the time, so a new time has to be checked against
	        		// the new day.
	        		updateDateText();		            			            	
	            	// Focusing the time field fires its focus listener, which opens the time
	            	// picker right after the date is chosen.
	            	mPreferredTime.requestFocus();
	            }				
			}
        };
        
        timeListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				boolean validTime = true;
				Calendar timeCal = Calendar.getInstance();
		        timeCal.setTime(new Date());
		        // Earliest acceptable pick-up moment: now plus 30 minutes of preparation.
		        timeCal.add(Calendar.MINUTE, 30);
		        // The hour and minute go onto the day already held in mCalendar, so the date
		        // should be chosen first; otherwise that day is the one mCalendar was created
		        // with.
		        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mCalendar.set(Calendar.MINUTE, minute);
            	String openingTime = preferredStore.getOpeningTime();
            	String closingTime = preferredStore.getClosingTime();
            	if (StringHelper.isNotEmpty(openingTime) 
            			&& StringHelper.isNotEmpty(closingTime)) {
            		// Both bounds are built on mCalendar's day and moved back one minute by
            		// convertToCalendar.
            		Calendar opening = convertToCalendar(openingTime);
            		Calendar closing = convertToCalendar(closingTime);
            		// hours that run past midnight close after opening on the next day
            		if (closing.before(opening) ? opening.after(mCalendar) && closing.before(mCalendar)
            				: opening.after(mCalendar) || closing.before(mCalendar)) {
            			validTime = false;
                		Toast.makeText(getActivity(), 
                    			"Selected time should be within store's operating hours.", 
                    			Toast.LENGTH_SHORT).show();
            		}
            	}
            	// Runs only when the hours check passed, so at most one toast is shown.
            	if (validTime
            			&& mCalendar.before(timeCal)) {
            		validTime = false;
            		Toast.makeText(getActivity(), 
                 			"Selected time is not valid! Please allow 30 minute preparation time.", 
                 			Toast.LENGTH_SHORT).show();
            	}
            	// On rejection the field text keeps its previous value.
            	if (validTime) {
            		updateTimeText();            		
            	}
			}
        	
        };
        
        mPreferredDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens only when the field already has focus. A tap that gives focus is handled
				// by the focus listener, so one tap never opens two dialogs.
				if (v.isFocused()) {
					new DatePickerDialog(getActivity(), 
		                    dateListener, 
		                    mCalendar.get(Calendar.YEAR), 
		                    mCalendar.get(Calendar.MONTH),
		                    mCalendar.get(Calendar.DAY_OF_MONTH)).show();
				}
			}
		});
        
        mPreferredDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused) {
					new DatePickerDialog(getActivity(), 
		                    dateListener, 
		                    mCalendar.get(Calendar.YEAR), 
		                    mCalendar.get(Calendar.MONTH),
		                    mCalendar.get(Calendar.DAY_OF_MONTH)).show();				
				}
			}
		});
        
        mPreferredTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.isFocused()) {
					// The last argument selects the 24-hour picker, matching the HH:mm display
					// format.
					TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), 
		            		timeListener, 
		            		mCalendar.get(Calendar.HOUR_OF_DAY), 
		            		mCalendar.get(Calendar.MINUTE), 
		            		true);
					mTimePicker.setTitle("Select Time");
					mTimePicker.show();
				}
			}
		});
        
        mPreferredTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean focused) {
				if (focused) {
					TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), 
		            		timeListener, 
		            		mCalendar.get(Calendar.HOUR_OF_DAY), 
		            		mCalendar.get(Calendar.MINUTE), 
		            		true);
					mTimePicker.setTitle("Select Time");
					mTimePicker.show();
				}
			}
        	
        });
		
		//Total amount including delivery charge
		double subTotal = Cart.getTotalAmount();
		// Casting assumes the host activity is a CheckoutActivity, which also supplies the charge
		// label used below.
		double deliveryCharge = ((CheckoutActivity) getActivity()).getDeliveryChargeAmount();
		totalAmount = subTotal + deliveryCharge;
		mTotalAmount.setText("PHP " + StringHelper.getPriceFormat(totalAmount));
		mDeliveryCharge.setText("Total Amount w/ "+ ((CheckoutActivity)getActivity()).getDeliveryChargeValue() +" Delivery Charge");		
		return rootView;
	}
	
	private List<Store> getStoreList() {
		return storeDAO.findAll();
	}
	
	/**
	 * Clearing the time forces a new time pick whenever the date changes.
	 */
	public void updateDateText() {
		mPreferredDate.setText(simpleDateFormat.format(mCalendar.getTime()));
		mPreferredTime.setText("");
	}
	
	public void updateTimeText() {
		mPreferredTime.setText(simpleTimeFormat.format(mCalendar.getTime()));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Checking a button inside one of these cases calls this method again for that button's
		// own id.
		switch (checkedId) {
		case R.id.radio_delivery:
			isDelivery = true;
			updatePaymentTypeRadio(isDelivery);
			mPickupRow.setVisibility(View.GONE);
			// Checking same-as-billing re-enters this method and hides the new-address frame.
			mRadioSameAsBilling.setChecked(true);
			mRadioSameAsBilling.setEnabled(true);
			mRadioNewAddress.setEnabled(true);
			break;
		case R.id.radio_dine_in_pick_up:
			// Pick-up forces the billing address and disables both address radios, so
			// getMemberDetails returns null for pick-up orders.
			isDelivery = false;
			updatePaymentTypeRadio(isDelivery);
			mRadioSameAsBilling.setChecked(true);
			mPickupRow.setVisibility(View.VISIBLE);
			mRadioSameAsBilling.setEnabled(false);
			mRadioNewAddress.setEnabled(false);
			break;
		// deliveryAddressRadio records the last chosen address option for getDeliveryAddressRadio.
		case R.id.radio_same_as_billing:
			mNewAddressFrame.setVisibility(View.GONE);
			deliveryAddressRadio = checkedId;
			break;
		case R.id.radio_new_address:
			mNewAddressFrame.setVisibility(View.VISIBLE);
			deliveryAddressRadio = checkedId;
			break;
		
		// The change-for row shows only for cash on delivery, which is also the only case where
		// getComments and isValidChangeFor use it.
		case R.id.radio_cod:
			mChangeForRow.setVisibility(View.VISIBLE);			
			break;
		case R.id.radio_ipay88:
			mChangeForRow.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the province spinner uses this listener, and its adapter wraps PROVINCE_ARRAY in
		// order, so position indexes that array directly.
		String[] cities = ProvinceCityConstant.PROVINCE_CITY_MAP.get(ProvinceCityConstant.PROVINCE_ARRAY[position]);
		// Clearing first keeps cities from the previous province out of the list.
		cityArrayAdapter.clear();
		cityArrayAdapter.addAll(Arrays.asList(cities));
		cityArrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void updatePaymentTypeRadio(boolean isDelivery) {
		if (isDelivery) {
			mRadioCod.setEnabled(true);
		} else {
			mRadioCod.setEnabled(false);
			// Checking the other payment option re-enters onCheckedChanged and hides the
			// change-for row; pick-up cannot use cash on delivery.
			mPaymentTypeGroup.check(R.id.radio_ipay88);
		}
	}
	
	/**
	 * Returns null unless the new-address radio is checked; otherwise it copies the typed fields
	 * and the spinner selections into a new Member.
	 */
	public final Member getMemberDetails() {
		Member member = null;
		if (mDeliveryAddGroup.getCheckedRadioButtonId() == R.id.radio_new_address) {
			member = new Member();
			member.setFirstName(mFirstname.getText().toString());
			member.setMiddleName(mMiddlename.getText().toString());
			member.setLastName(mLastname.getText().toString());
			member.setFloor(mFloor.getText().toString());
			member.setStreet(mStreet.getText().toString());
			member.setArea(mArea.getText().toString());
			member.setCountry((String)mCountry.getSelectedItem());
			member.setProvince((String)mProvince.getSelectedItem());
			member.setCity((String)mCity.getSelectedItem());
			member.setContactNumber(mContactNumber.getText().toString());
		}
		return member;
	}
	
	/**
	 * A delivery order with cash on delivery gives "Special Instruction: ...\nChange For: 500". A
	 * pick-up order gives three more lines with the store name, date and time.
	 */
	public String getComments() {
		StringBuilder sb = new StringBuilder("");
		sb.append("Special Instruction: ").append(mSpecialInstruction.getText().toString()).append("\n");
		if (!isDelivery()) {
			sb.append("Prefferred Store: ").append(((Store)mStore.getSelectedItem()).getName()).append("\n")
			.append("Preffered Date: ").append(mPreferredDate.getText().toString()).append("\n")
			.append("Preffered Time: ").append(mPreferredTime.getText().toString());
		} else if (isCashOnDelivery()) {
			sb.append("Change For: ").append(mChangeFor.getText().toString());
		}
		return sb.toString();
	}
	
	/**
	 * Returns true unless this is a cash-on-delivery delivery. With a total of 250, an empty field
	 * counts as 0 and fails, "300" passes, and text that is not a number fails.
	 */
	public boolean isValidChangeFor() {
		boolean valid = true;
		if (isDelivery && isCashOnDelivery()) {
			String changeForStr = mChangeFor.getText().toString();
			try {
				double changeFor = StringHelper.isNotEmpty(changeForStr) ? Double.parseDouble(changeForStr) : 0;
				valid = changeFor >= totalAmount;
			} catch (NumberFormatException e) {
				valid = false;
			}
		} 
		return valid;
	}
	
	/**
	 * Reads the spinner directly, so it can differ from preferredStore only before the store
	 * listener first fires.
	 */
	public Store getPreferredStore() {
		return (Store)mStore.getSelectedItem();
	}
	
	public String getPreferredDate() {
		return mPreferredDate.getText().toString();
	}
	
	public String getPreferredTime() {
		return mPreferredTime.getText().toString();
	}
	
	/**
	 * Returns "0" for an empty field, the same value isValidChangeFor assumes.
	 */
	public String getChangeFor() {
		return StringHelper.isNotEmpty(mChangeFor.getText().toString()) ? mChangeFor.getText().toString() : "0";
	}
	
	public boolean isCashOnDelivery() {
		return mRadioCod.isChecked();
	}
	
	public boolean isDelivery() {
		return isDelivery;
	}
	
	/**
	 * Reads the hour before the first colon and the minutes after it, and places them on
	 * mCalendar's day so comparisons stay within one day. For example, "14:30" gives 14:29 on that
	 * day.
	 */
	private Calendar convertToCalendar(String timeStr) {
		Calendar time = Calendar.getInstance();
		time.setTime(mCalendar.getTime());
		int timeHr = Integer.parseInt(timeStr.split(":")[0]);
		int timeMins = Integer.parseInt(timeStr.split(":")[1]);
		// A "PM" suffix gives hours 12 to 23, so 12 PM is noon. A string starting with "12:" and no
		// "PM" becomes hour 0.
		if (timeStr.endsWith("PM")) {
			timeHr = timeHr % 12 + 12;
		} else if (timeStr.startsWith("12:")) {
			timeHr = 0;
		}
		time.set(Calendar.HOUR_OF_DAY, timeHr);
		time.set(Calendar.MINUTE, timeMins);
		// Moving back one minute accepts a pick exactly at opening time and refuses one exactly at
		// closing time. With opening 10:00 as 09:59, 10:00 is not before it. With closing 22:00 as
		// 21:59, 22:00 is after it.
		time.add(Calendar.MINUTE, -1);
		return time;
	}
	
	public int getDeliveryAddressRadio() {
		// Reports same-as-billing until an address radio has fired, matching the default the
		// order-type cases set.
		return deliveryAddressRadio == 0 ? R.id.radio_same_as_billing : deliveryAddressRadio;
	}
}
