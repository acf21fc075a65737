/*
 * A reset-password form: two email fields that must match before the address is posted to the
 * forgot-password URL. onClick sends Submit through validateForm and then ForgotPasswordTask, and
 * Cancel pops the fragment back stack. The task sets up the RestClient and a progress dialog on
 * the UI thread, sends the POST in the background, and returns the body only for HTTP 200. Its
 * onPostExecute closes the dialog and shows a toast with the outcome.
 */
package com.belrerel.wendys.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.RestClient;
import com.belrerel.wendys.utility.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment  extends Fragment implements View.OnClickListener {

    private EditText mEmail;
    private EditText mConfirmEmail;
    private View mSubmit;
    private View mCancel;

    /**
     * No arguments are put; the bundle is empty.
     */
    public static final ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment f = new ForgotPasswordFragment();
        Bundle bdl = new Bundle(1);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgotpassword, container, false);

        mEmail = (EditText) rootView.findViewById(R.id.fragment_forgotpassword_email);
        mConfirmEmail = (EditText) rootView.findViewById(R.id.fragment_forgotpassword_confirm_email);
        mSubmit = rootView.findViewById(R.id.fragment_forgotpassword_submit);
        mCancel = rootView.findViewById(R.id.fragment_forgotpassword_cancel);

        mSubmit.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_forgotpassword_submit:
                if(validateForm()){
                    ForgotPasswordTask task = new ForgotPasswordTask();
                    // Only the first field is sent; validateForm has already checked that the
                    // second is equal.
                    task.execute(mEmail.getText().toString());
                }
                break;
            case R.id.fragment_forgotpassword_cancel:
                // Pops the last back-stack entry, leaving this form.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }



    private boolean validateForm(){
        boolean flag = false;
        String email        = mEmail.getText().toString();
        String confirmEmail = mConfirmEmail.getText().toString();

       if(StringHelper.isEmpty(email) || StringHelper.isEmpty(confirmEmail)){
            Toast.makeText(getActivity(),
                    "Please complete the email fields",
                    Toast.LENGTH_LONG).show();
       }else{
           if(!email.equals(confirmEmail)){
               Toast.makeText(getActivity(),
                       "Email does not match!",
                       Toast.LENGTH_LONG).show();
           }else{
               flag = true;
           }
       }

        return flag;
    }

    //AsyncTask for requesting a password reset
    class ForgotPasswordTask extends AsyncTask<String, Void, String> {

        private RestClient restClient;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute(){
            // The client and dialog are created on the UI thread, before doInBackground uses the
            // client.
            restClient = new RestClient(UrlConstant.FORGOT_PASSWORD_URL);
            restClient.addHeader("Accept","application/json,text/html");
            dialog = ProgressDialog.show(getActivity(), "Forgot Password", "Please wait...");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                restClient.addParam("email", params[0]);

                // Any exception from building or sending the request is only printed; the response
                // code below then decides the result.
                restClient.execute(RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = null;
            // Any status other than 200 returns null, which onPostExecute shows as a failure.
            if(200 == restClient.getResponseCode()) {
                Log.i("REQUEST OK - RESPONSE", "" + restClient.getResponse());
                response = restClient.getResponse();
            } else {
                Log.d("REQUEST NOT OKAY", "" + restClient.getErrorMessage());
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A null or empty body, including every non-200 reply, shows the failure toast.
            if (StringHelper.isEmpty(response)) {
                Toast.makeText(dialog.getContext(),
                        "Invalid username or password",
                        Toast.LENGTH_LONG).show();
            } else {
                // Stays "n/a" when the body is not JSON or lacks either key.
                String msg = "n/a";
                try {
                    JSONObject result = new JSONObject(response);
                    // The flag's value does not change what is shown; a missing or non-boolean
                    // success throws and skips reading the message.
                    result.getBoolean("success");
                    msg     = result.getString("notificationMessage");
                } catch (JSONException e) { e.printStackTrace(); }

                // The toast takes the progress dialog's context rather than getActivity().
                Toast.makeText(dialog.getContext(),
                        msg,
                        Toast.LENGTH_SHORT).show();
            }

        }

    }
}
