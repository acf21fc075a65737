/*
 * Shows a dialog for changing a member's password and sends the change to the server. Only the
 * member id is kept in the arguments, and onCreateView rebuilds a Member holding just that id.
 * Cancel closes the dialog. Update first runs validate, then starts UpdatePasswordTask with the
 * id, old password and new password in that order. The task posts them to UPDATE_PASSWORD_URL and
 * turns the reply into a JSONObject. On the UI thread it reads the "success" flag, shows a toast
 * and closes the dialog only when the change succeeded.
 */
package com.belrerel.wendys.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.RestClient;
import com.belrerel.wendys.utility.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordDialogFragment extends DialogFragment {

    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;
    private Member member;
    private TextView mCancel;
    private TextView mUpdate;

    /**
     * Used by the system when it recreates the dialog; the member id comes back from the arguments.
     */
    public ChangePasswordDialogFragment() {
    }

    /**
     * Only the member's id is used, so it is kept in the arguments for a recreated dialog.
     */
    public ChangePasswordDialogFragment(Member member) {
        Bundle bundle = new Bundle(1);
        bundle.putInt(Member.ID, member.getId());
        setArguments(bundle);
        // Back and outside touches do not close the dialog, so only Cancel or a successful update
        // closes it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_changepassword, container);
        member = new Member();
        // The Member carries only the id taken back from the arguments; its other fields are not
        // filled.
        member.setId(getArguments().getInt(Member.ID));
        mOldPassword = (EditText) view.findViewById(R.id.fragment_changepassword_old_password);
        mNewPassword = (EditText) view.findViewById(R.id.fragment_changepassword_new_password);
        mConfirmPassword = (EditText) view.findViewById(R.id.fragment_changepassword_confirm_password);
        mCancel = (TextView) view.findViewById(R.id.fragment_changepassword_cancel);
        mUpdate = (TextView) view.findViewById(R.id.fragment_changepassword_update_password);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // The order of these arguments must match the params[0], params[1] and
                    // params[2] reads in doInBackground.
                    new UpdatePasswordTask().execute(String.valueOf(member.getId()), mOldPassword.getText().toString(), mNewPassword.getText().toString());
                }
            }
        });

        // Removes the dialog's title bar; the feature request has to happen before the dialog's
        // content is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /**
     * Requires a non-empty old password and matching new and confirm fields. Two empty new fields
     * are equal, so they pass.
     */
    private boolean validate() {
        String oldPassword = mOldPassword.getText().toString();
        String newPassword = mNewPassword.getText().toString();
        String confirmPassword = mConfirmPassword.getText().toString();

        if (StringHelper.isEmpty(oldPassword)) {
            Toast.makeText(getActivity(), "Please input your password!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(getActivity(), "New passwords does not match!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    class UpdatePasswordTask extends AsyncTask<String, Void, JSONObject> {

        private RestClient restClient;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The client and progress dialog are created on the UI thread before the background
            // work starts.
            restClient = new RestClient(UrlConstant.UPDATE_PASSWORD_URL);
            restClient.addHeader("Accept", "application/json,text/html");
            dialog = ProgressDialog.show(getActivity(), "Updating Password", "Please wait...");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // These are the parameter names the server receives, filled from the three
                // arguments given to execute.
                restClient.addParam("id", params[0]);
                restClient.addParam("oldpassword", params[1]);
                restClient.addParam("newpassword", params[2]);
                restClient.execute(RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The response code is checked even when execute threw. Any non-200 code or body that
            // fails to parse falls through to the empty object below.
            if (200 == restClient.getResponseCode()) {
                Log.e("REQUEST OK - RESPONSE", "" + restClient.getResponse());
                try {
                    return new JSONObject(restClient.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("REQUEST NOT OKAY", "" + restClient.getErrorMessage());
            }

            // An empty object has no "success" key, so getBoolean throws, success stays false and
            // the failure toast is shown.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject responseJSON) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            boolean success = false;
            try {
                success = responseJSON.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!success) {
                // The toast takes its context from the progress dialog.
                Toast.makeText(dialog.getContext(), "Update password failed!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(dialog.getContext(), "Update password successful!", Toast.LENGTH_LONG).show();
                // The dialog closes only on success, so the user can correct the input and retry
                // after a failure. One that a rotation already took away has nothing to close.
                if (isAdded()) dismissAllowingStateLoss();
            }
        }
    }
}
