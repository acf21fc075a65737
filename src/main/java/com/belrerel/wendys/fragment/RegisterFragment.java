/*
 * Runs a member registration form: submitForm copies every field into the fragment's string
 * fields, checks them with isFormValid and passwordsMatch, and only when both pass starts a
 * RegisterTask. RegisterTask reads those same string fields in onPreExecute to build a POST
 * request, sends it off the UI thread, and on success swaps in ThankYouFragment. Because the task
 * reads the fields and does not read the views, the snapshot must be taken before execute. The
 * province spinner drives the city spinner: each province selection, and each reset, refills one
 * shared city adapter from ProvinceCityConstant.PROVINCE_CITY_MAP.
 */
package com.belrerel.wendys.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.ProvinceCityConstant;
import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.RestClient;
import com.belrerel.wendys.utility.EmailValidator;
import com.belrerel.wendys.utility.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener: onClick serves the reset and submit views, and onItemSelected
 * serves the province spinner.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    private EditText mEmail;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private EditText mFirstName;
    private EditText mMiddleName;
    private EditText mLastName;
    private EditText mCompanyClub;
    private EditText mContactNumber;
    private EditText mFloorDeptBldg;
    private EditText mStreet;
    private EditText mArea;
    private Spinner mCountry;
    private Spinner mProvince;
    private Spinner mCity;

    private View mReset;
    private View mSubmit;

    /**
     * These fields hold the form values as they stood at the last submit. submitForm writes them
     * on the UI thread and RegisterTask.onPreExecute reads them, so a later edit in the form does
     * not change a request already being built.
     */
    private String email;
    private String username;
    private String password;
    private String confirmPassword;
    private String firstName;
    private String middleName;
    private String lastName;
    private String companyClub;
    private String contactNo;
    private String floor;
    private String street;
    private String area;
    private String country;
    private String province;
    private String city;

    /**
     * One city adapter is created per view and stays attached to mCity; province changes replace
     * its contents rather than the adapter.
     */
    private ArrayAdapter<String> cityArrayAdapter;
    private ArrayAdapter<String> provinceArrayAdapter;

    /**
     * The bundle is created empty, so the fragment carries no arguments.
     */
    public static final RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        Bundle bundle = new Bundle(1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity)getActivity()).showMenu(true);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        //assign the variables
        mEmail = (EditText) rootView.findViewById(R.id.fragment_register_email);
        mPassword = (EditText) rootView.findViewById(R.id.fragment_register_password);
        mConfirmPassword = (EditText) rootView.findViewById(R.id.fragment_register_confirm_password);
        mFirstName = (EditText) rootView.findViewById(R.id.fragment_register_firstname);
        mMiddleName = (EditText) rootView.findViewById(R.id.fragment_register_middlename);
        mLastName = (EditText) rootView.findViewById(R.id.fragment_register_lastname);
        mCompanyClub = (EditText) rootView.findViewById(R.id.fragment_register_company_club);
        mContactNumber = (EditText) rootView.findViewById(R.id.fragment_register_contact_number);
        mFloorDeptBldg = (EditText) rootView.findViewById(R.id.fragment_register_floor_dept_bldg);
        mStreet = (EditText) rootView.findViewById(R.id.fragment_register_street);
        mArea = (EditText) rootView.findViewById(R.id.fragment_register_area_sbdv_brgy);
        mCountry = (Spinner) rootView.findViewById(R.id.fragment_register_country);
        mProvince = (Spinner) rootView.findViewById(R.id.fragment_register_province);
        mCity = (Spinner) rootView.findViewById(R.id.fragment_register_city);

        mReset = rootView.findViewById(R.id.fragment_register_reset);
        mSubmit = rootView.findViewById(R.id.fragment_register_submit);

        mReset.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        // Spinner position i holds PROVINCE_ARRAY[i], and onItemSelected depends on that to look
        // up the province by index.
        provinceArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, Arrays.asList(ProvinceCityConstant.PROVINCE_ARRAY));
        provinceArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mProvince.setAdapter(provinceArrayAdapter);

        // The city adapter is backed by a growable ArrayList because clear and addAll change the
        // list. An Arrays.asList list has a fixed size and would throw
        // UnsupportedOperationException.
        cityArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>());
        cityArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCity.setAdapter(cityArrayAdapter);

        // The listener is set after the adapter. Once laid out, the spinner reports its first
        // selection, position 0, so the city list is filled for the first province without a user
        // action.
        mProvince.setOnItemSelectedListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).changeNavigatorToBackHome(true);
    }

    @Override
    public void onClick(View view) {
        // Only the two ids below are handled, and a click from any other view does nothing.
        switch(view.getId()) {
            case R.id.fragment_register_reset:
                resetFields();
                break;
            case R.id.fragment_register_submit:
                submitForm();
                break;
        }
    }

    private void  submitForm () {

        //get all the values
        email = mEmail.getText().toString();
        // The username sent to the server is the same email text.
        username = mEmail.getText().toString();
        password = mPassword.getText().toString();
        confirmPassword = mConfirmPassword.getText().toString();
        firstName = mFirstName.getText().toString();
        middleName = mMiddleName.getText().toString();
        lastName = mLastName.getText().toString();
        companyClub = mCompanyClub.getText().toString();
        contactNo = mContactNumber.getText().toString();
        floor = mFloorDeptBldg.getText().toString();
        street = mStreet.getText().toString();
        area = mArea.getText().toString();
        // The casts rely on the spinner adapters holding Strings, which the province and city
        // adapters do.
        country = (String)mCountry.getSelectedItem();
        province = (String)mProvince.getSelectedItem();
        city = (String)mCity.getSelectedItem();

        // isFormValid shows the toast of the check that failed.
        boolean isValid = isFormValid();
        // Submission needs both results. For example, "abc" and "abc" give true from both checks,
        // while "abc" and "abd" make isFormValid show its mismatch toast and return false.
        boolean passwordsMatch = passwordsMatch();

        if (isValid && passwordsMatch) {
            // A new task is made for each submit, because an AsyncTask instance throws
            // IllegalStateException if execute is called a second time.
            new RegisterTask().execute();
        }
    }

    /**
     * Requires every field except middle name and company/club to be non-empty. It shows one toast
     * for missing fields, a password mismatch or a bad email format.
     */
    private boolean isFormValid() {
        // The checks run in order: empty fields first, then the password mismatch, then the email
        // format. The format check reads the live EditText text, which equals the email snapshot
        // because submitForm copied it just before.
        if (!StringHelper.isEmpty(email) && !StringHelper.isEmpty(password) && !StringHelper.isEmpty(confirmPassword) &&
            !StringHelper.isEmpty(firstName) && !StringHelper.isEmpty(lastName) && !StringHelper.isEmpty(contactNo) &&
            !StringHelper.isEmpty(floor) && !StringHelper.isEmpty(street) && !StringHelper.isEmpty(area) &&
            !StringHelper.isEmpty(country) && !StringHelper.isEmpty(province) && !StringHelper.isEmpty(city)) {
            if (!password.equals(confirmPassword)) {
                Toast.makeText(getActivity(), "Passwords do not match!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!EmailValidator.validate(mEmail.getText().toString())) {
                Toast.makeText(getActivity(), "Invalid email format!", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        Toast.makeText(getActivity(), "Please complete required fields!", Toast.LENGTH_LONG).show();
        return false;
    }

    private  boolean passwordsMatch () {
        // Returns true only when both passwords are non-empty and equal, so "" with "" gives
        // false.
        return StringHelper.isNotEmpty(password) && StringHelper.isNotEmpty(confirmPassword) && password.equals(confirmPassword);
    }

    /**
     * Clears the text fields and returns the province spinner to its first entry. The city list is
     * filled with that province's cities here, because setSelection does not call onItemSelected
     * when the first entry is already selected.
     */
    private void resetFields() {
        mEmail.setText("");
        mPassword.setText("");
        mConfirmPassword.setText("");
        mFirstName.setText("");
        mMiddleName.setText("");
        mLastName.setText("");
        mCompanyClub.setText("");
        mContactNumber.setText("");
        mFloorDeptBldg.setText("");
        mStreet.setText("");
        mArea.setText("");

        mProvince.setSelection(0);

        cityArrayAdapter.clear();
        // The city list is refilled here from the first province's map entry, matching the
        // spinner's position 0.
        cityArrayAdapter.addAll(ProvinceCityConstant.PROVINCE_CITY_MAP.get(ProvinceCityConstant.PROVINCE_ARRAY[0]));
        cityArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the same rules as isFormValid, but reads straight from the views instead of the
     * snapshot fields. Each later check is guarded by valid, so only the first failing check shows
     * a toast.
     */
    private boolean validateForm() {
        boolean valid = true;

        //Check all required fields
        if (StringHelper.isEmpty(mEmail.getText().toString())
                || StringHelper.isEmpty(mPassword.getText().toString())
                || StringHelper.isEmpty(mFirstName.getText().toString())
                || StringHelper.isEmpty(mConfirmPassword.getText().toString())
                || StringHelper.isEmpty(mLastName.getText().toString())
                || StringHelper.isEmpty(mContactNumber.getText().toString())
                || StringHelper.isEmpty(mFloorDeptBldg.getText().toString())
                || StringHelper.isEmpty(mStreet.getText().toString())
                || StringHelper.isEmpty(mArea.getText().toString())
                || StringHelper.isEmpty((String) mCountry.getSelectedItem())
                || StringHelper.isEmpty((String) mProvince.getSelectedItem())
                || StringHelper.isEmpty((String) mCity.getSelectedItem())) {
            valid = false;
            Toast.makeText(getActivity(), "Please complete required field/s.", Toast.LENGTH_SHORT).show();
        }

        //Check whether password and confirm password are the same
        if (valid
                && StringHelper.isNotEmpty(mPassword.getText().toString())
                && StringHelper.isNotEmpty(mConfirmPassword.getText().toString())
                && !mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
            valid = false;
            Toast.makeText(getActivity(), "Passwords do not match!", Toast.LENGTH_SHORT).show();
        }

        //Check whether the entered email is valid
        if (valid && !EmailValidator.validate(mEmail.getText().toString())) {
            valid = false;
            Toast.makeText(getActivity(), "Invalid email format!", Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the spinner position, which matches the PROVINCE_ARRAY index because the adapter
        // was built from that array. For example, picking position 3 looks up PROVINCE_ARRAY[3] in
        // the map and gets that province's cities.
        String[] citiesArray = ProvinceCityConstant.PROVINCE_CITY_MAP.get(ProvinceCityConstant.PROVINCE_ARRAY[i]);

        // The old cities are removed before the new ones are added, so the list never mixes two
        // provinces.
        cityArrayAdapter.clear();
        cityArrayAdapter.addAll(Arrays.asList(citiesArray));
        cityArrayAdapter.notifyDataSetChanged();
    }

    /**
     * When nothing is selected, the city list is left as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The task has three stages: onPreExecute builds the request and shows a progress dialog on
     * the UI thread, doInBackground sends the POST and turns the reply into a Member, and
     * onPostExecute closes the dialog and either reports failure or moves to ThankYouFragment. As
     * an inner class it reads the fragment's snapshot fields directly.
     */
    class RegisterTask extends AsyncTask<Void,Void,Member> {

        /**
         * A new client is created in onPreExecute for each task, then used by doInBackground.
         */
        private RestClient restClient;

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            restClient = new RestClient(UrlConstant.REGISTER_URL);
            restClient.addParam("username", RegisterFragment.this.username);
            restClient.addParam("email", RegisterFragment.this.email);
            restClient.addParam("password",RegisterFragment.this.password);
            restClient.addParam("firstname", RegisterFragment.this.firstName);
            restClient.addParam("middlename", RegisterFragment.this.middleName);
            restClient.addParam("lastname", RegisterFragment.this.lastName);
            restClient.addParam("memberCompanyName", RegisterFragment.this.companyClub);
            restClient.addParam("mobile", RegisterFragment.this.contactNo);
            restClient.addParam("mobile", RegisterFragment.this.contactNo);
            restClient.addParam("info1", RegisterFragment.this.floor);
            restClient.addParam("address1",RegisterFragment.this.street);
            restClient.addParam("address2",RegisterFragment.this.area);
            restClient.addParam("info2", RegisterFragment.this.country);
            restClient.addParam("province",RegisterFragment.this.province);
            restClient.addParam("city",RegisterFragment.this.city);
            // The Accept header allows either a JSON or an HTML reply, and only JSON is parsed
            // below.
            restClient.addHeader("Accept", "application/json,text/html");

            // The dialog stays up until onPostExecute dismisses it.
            dialog = ProgressDialog.show(RegisterFragment.this.getActivity(),
                                                                "Register Account",
                                                                "Please wait...");
        }

        @Override
        protected Member doInBackground(Void... params) {
            try {
                // An exception here is printed and swallowed, so the code still goes on to check
                // the response code.
                restClient.execute(RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only status 200 counts as success, and every other code is logged with the client's
            // error message.
            if (200 == restClient.getResponseCode()) {
                Log.i("REQUEST OK - RESPONSE", "" + restClient.getResponse());

                try {
                    JSONObject jsonObject = new JSONObject(restClient.getResponse());
                    // A successful reply is parsed into a Member from its JSON body.
                    return new Member(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("REQUEST NOT OKAY", "" + restClient.getErrorMessage());
            }
            // Both a non-200 reply and a body that fails to parse end here with a no-argument
            // Member. onPostExecute then checks the id of that Member.
            return new Member();
        }

        @Override
        protected void onPostExecute(Member member) {
            // The dialog is dismissed only while it is showing.
            if(dialog.isShowing()) {
                dialog.dismiss();
            }

            // An id of -1 marks a failed registration. The toast takes its context from the
            // dialog, which does not depend on the fragment still being attached.
            if(member.getId() == -1) {
                Toast.makeText(dialog.getContext(), "Registration failed!", Toast.LENGTH_LONG).show();
            } else if(isAdded()) {
                // On success the form is replaced by ThankYouFragment in R.id.frame_container. A form
                // that a rotation took away while the request ran has nothing to replace.
                FragmentManager fragmentManager = RegisterFragment.this.getFragmentManager();
                // commitAllowingStateLoss does not throw if the activity saved its state while the
                // request was running.
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, new ThankYouFragment()).commitAllowingStateLoss();
            }
        }
    }
}
