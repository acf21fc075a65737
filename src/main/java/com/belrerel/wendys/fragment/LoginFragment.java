/*
 * A login form that posts email and password to the login URL. On success it stores the returned
 * member as the only local record and has MainActivity rebuild its menu and show its first view.
 * onClick sends Submit to login, which starts LoginTask only when both fields are filled, and
 * opens ForgotPasswordFragment for the forgot-password link. LoginTask prepares the request and a
 * progress dialog on the UI thread, sends the request in the background, turns the reply into a
 * Member, and handles the result back on the UI thread.
 */
package com.belrerel.wendys.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;
import com.belrerel.wendys.enums.RequestMethod;
import com.belrerel.wendys.model.RestClient;
import com.belrerel.wendys.utility.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private EditText mEmail;
    private EditText mPassword;
    private Button   mSubmit;
    private TextView mForgotPassword;
    private Context context;
    private MemberDAO memberDAO;

    /**
     * No arguments are put; the bundle is empty.
     */
    public static final LoginFragment newInstance() {
        LoginFragment f = new LoginFragment();
        Bundle bdl = new Bundle(1);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // The application context outlives this screen, and the memberDAO built on it is still
        // used by LoginTask after the screen may be gone.
        context = getActivity().getApplicationContext();
        memberDAO = new MemberDAO(context);

        mEmail = (EditText) rootView.findViewById(R.id.fragment_login_email);
        mPassword = (EditText) rootView.findViewById(R.id.fragment_login_password);
        mSubmit = (Button) rootView.findViewById(R.id.fragment_login_submit);
        mForgotPassword = (TextView) rootView.findViewById(R.id.fragment_login_forgot_passowrd);
        mSubmit.setOnClickListener(this);
        mForgotPassword.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Once the view exists, the host MainActivity is switched to its back-home navigator; a
        // host of another type makes the cast throw.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).changeNavigatorToBackHome(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_login_submit:
                login();
                break;
            case R.id.fragment_login_forgot_passowrd:
                FragmentManager fragmentManager = getFragmentManager();
                // replace swaps this form out of frame_container, and addToBackStack(null) lets
                // Back, or the forgot-password Cancel, bring it back.
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, ForgotPasswordFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    /**
     * An empty email or password does nothing and shows no message; the email is sent under the
     * "username" parameter.
     */
    private void login() {
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();

        if (StringHelper.isNotEmpty(email) && StringHelper.isNotEmpty(password)) {
            LoginTask login = new LoginTask(email, password);
            login.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Asynctask for login
    class LoginTask extends AsyncTask<Void, Void, Member> {

        private RestClient restClient;
        private ProgressDialog dialog;
        private String username;
        private String password;

        /**
         * Credentials are captured here and added to the request in onPreExecute.
         */
        public LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // The request is set up on the UI thread, before doInBackground sends it.
            restClient = new RestClient(UrlConstant.LOGIN_URL);
            restClient.addParam("username", username);
            restClient.addParam("password", password);
            restClient.addHeader("Accept", "application/json,text/html");
            dialog = ProgressDialog.show(getActivity(), "Login", "Please wait...");
        }

        @Override
        protected Member doInBackground(Void... v) {
            try {
                // A thrown exception is only printed; the response-code check below decides the
                // result.
                restClient.execute(RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a 200 reply with a JSON object body builds a Member from it; a failed request,
            // another status or bad JSON all fall through to a plain new Member().
            if (200 == restClient.getResponseCode()) {
                Log.i("REQUEST OK - RESPONSE", "" + restClient.getResponse());
                try {
                    JSONObject result = new JSONObject(restClient.getResponse());
                    return new Member(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("REQUEST NOT OKAY", "" + restClient.getErrorMessage());
            }

            return new Member();
        }

        @Override
        protected void onPostExecute(Member response) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // An id of -1 is the failure case; otherwise the old member records are deleted, the
            // new one is inserted and read back, and the menu is refreshed.
            if (response.getId() == -1) {
                Toast.makeText(dialog.getContext(),
                        "Invalid username or password",
                        Toast.LENGTH_LONG).show();
            } else {

                //Delete account info from DB if there is any (this should be 1 record only)
                memberDAO.deleteAll();

                //Insert to DB
                memberDAO.insert(response);

                //Get to test if insertion is ok
                memberDAO.getMember();

                // The success toast comes before the isAdded check, so it appears even when the
                // menu refresh below is skipped.
                Toast.makeText(dialog.getContext(),
                        "You have successfully logged in!",
                        Toast.LENGTH_SHORT).show();

                // A login screen that a rotation took away while the request ran has no menu to
                // refresh; the member is stored all the same.
                if (!isAdded()) {
                    return;
                }

                //Get menu titles and restart the fragments
                ((MainActivity) getActivity()).rebuildMenuTitlesAndFragments();

                //Change back to the menu navigator
                ((MainActivity) getActivity()).changeNavigatorToBackHome(false);

                ((MainActivity) getActivity()).displayView(0);
                ((MainActivity) getActivity()).getAdapter().notifyDataSetChanged();
            }
        }

    }
}
