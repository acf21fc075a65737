/*
 * Shows the member's rewards QR code page in a WebView, along with a refresh button and two
 * actions. "Add points" opens the ZBar scanner for QR codes only, and "available rewards" opens
 * CheckRewardsActivity. A successful scan is handed to QrCodePointsAndRewards through the
 * "qrCodeData" shared preferences rather than through intent extras. onCreateView finds the views
 * and loads the page, and onActivityCreated wires the two action listeners to views that
 * onCreateView has already found.
 */
package com.belrerel.wendys.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.belrerel.wendys.CheckRewardsActivity;
import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.QrCodePointsAndRewards;
import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;

public class RewardsQRCode extends Fragment {

    private WebView mQrCodeView;
    private View mQrAddPoints;
    private View mQrAvailableRewards;
    private ProgressBar mProgressBar;
    private ImageView mRefresh;

    private MemberDAO memberDao;
    private Member mMember;

    private static final int ZBAR_SCANNER_REQUEST = 0;
    /**
     * onActivityResult matches this code to recognise the scanner's result.
     */
    private static final int ZBAR_QR_SCANNER_REQUEST = 1;

    public static final RewardsQRCode newInstance(){
        RewardsQRCode fragment = new RewardsQRCode();
        Bundle bundle = new Bundle(1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myrewards_qrcode, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.fragment_qr_processbar);
        mQrCodeView = (WebView) view.findViewById(R.id.fragment_qrcode_my_rewards_webview);
        mQrAddPoints = view.findViewById(R.id.qr_add_point);
        mQrAvailableRewards = view.findViewById(R.id.qr_available_rewars);
        mRefresh = (ImageView) view.findViewById(R.id.btn_refresh);

        memberDao = new MemberDAO(getActivity());
        mMember = memberDao.getMember();

        // The QR page is loaded as soon as the views exist, and the refresh button reloads it the
        // same way.
        refreshUrl();

        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshUrl();
            }
        });

        return view;
    }


    /**
     * Each call sets up the WebView again, shows the progress bar and loads the QR page for the
     * stored member. onPageFinished hides the bar again. On a load error the client swaps in the
     * bundled error.html, and when that page finishes loading the bar is hidden too.
     */
    public void refreshUrl() {

        mQrCodeView.getSettings().setJavaScriptEnabled(true);
        mQrCodeView.setWebChromeClient(new WebChromeClient());

        mProgressBar.setVisibility(View.VISIBLE);

        mQrCodeView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // After a failed load, the bundled asset page is shown in place of the remote
                // page.
                view.loadUrl("file:///android_asset/error.html");
            }

        });


        // For example, a member id of 42 loads QR_REWARD_URL followed by "?member_id=42".
        mQrCodeView.loadUrl(UrlConstant.QR_REWARD_URL + "?member_id=" + mMember.getId());
    }

    /**
     * The action listeners are attached here, after onCreateView has already assigned mQrAddPoints
     * and mQrAvailableRewards.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).changeNavigatorToBackHome(true);
        ((MainActivity)getActivity()).showMenu(true);


        mQrAddPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initQrCode();
            }
        });

        mQrAvailableRewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CheckRewardsActivity.class);
                startActivity(intent);
                // The slide animation replaces the default transition to CheckRewardsActivity.
                getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            }
        });
    }


    public void initQrCode(){
        if(isCameraAvailable()){
            Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
            // 64 is the ZBar symbol type for QR codes
            intent.putExtra("SCAN_MODES", new int[]{ 64 });
            // The scan is started from the fragment, so its result arrives in this fragment's
            // onActivityResult.
            startActivityForResult(intent, ZBAR_QR_SCANNER_REQUEST);
        } else {
            Toast.makeText(getActivity(), "camera unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every exception in this method, including one from a null data intent, is printed and
     * swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Handle scan results
            if (requestCode == ZBAR_QR_SCANNER_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getActivity(), QrCodePointsAndRewards.class);
                    // The scanned text and the action "addpoints" go into private preferences.
                    // apply updates the in-memory values at once, so the activity started next can
                    // already read them.
                    SharedPreferences.Editor editor =getActivity().getSharedPreferences("qrCodeData", Context.MODE_PRIVATE).edit();
                    editor.putString("SCAN_RESULT", data.getStringExtra("SCAN_RESULT"));
                    editor.putString("ACTION_TYPE", "addpoints");
                    editor.apply();
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled scan shows a toast only when the scanner supplied non-empty
                    // error text.
                    String error = data.getStringExtra("ERROR_INFO");
                    if (!TextUtils.isEmpty(error)) {
                        Toast.makeText(getActivity(), ""+ error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isCameraAvailable() {
        // FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera gets
        // the "camera unavailable" toast.
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }



}
