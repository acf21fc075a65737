/*
 * Shows the member's available rewards in an embedded web page and lets the user scan a QR code to
 * redeem one. The redeem link starts a ZBar scanner activity limited to QR codes, provided the
 * device reports a camera. A successful scan is written to the qrCodeData preferences together
 * with an action type, and then QrCodePointsAndRewards is opened. A cancelled scan only shows the
 * scanner's error text, if there is any.
 */
package com.belrerel.wendys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;

public class CheckRewardsActivity extends Activity {

    private Member mMember;
    private MemberDAO memberDao;
    private static final int ZBAR_SCANNER_REQUEST = 0;
    private static final int ZBAR_QR_SCANNER_REQUEST = 1;
    private WebView mWebView;
    private View mBackQr;
    private TextView mRedeem;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_rewards);
        initialize();
    }

    private void initialize() {
        mBackQr = (View) findViewById(R.id.back_qr);
        mRedeem = (TextView) findViewById(R.id.member_redeem);
        mProgressBar = (ProgressBar) findViewById(R.id.fragment_qrewards_processbar);
        mWebView = (WebView) findViewById(R.id.fragment_my_rewards_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Links clicked inside the page load in this same WebView, and returning true keeps an
        // outside browser from opening. The progress bar shows for each such link and hides when a
        // page finishes. The initial loadUrl below does not pass through shouldOverrideUrlLoading,
        // so this code does not make the bar visible for the first page.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mProgressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(UrlConstant.QR_AVAILABLE_REWARS_URL);
        mBackQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        mRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initQrCode();
            }
        });

    }

    public void initQrCode() {
        // FEATURE_CAMERA reports a back-facing camera, so a device with only a front camera gets
        // the toast instead of the scanner.
        if (isCameraAvailable()) {
            Intent intent = new Intent(this, ZBarScannerActivity.class);
            // 64 is the ZBar symbol type for QR codes
            intent.putExtra("SCAN_MODES", new int[]{64});
            startActivityForResult(intent, ZBAR_QR_SCANNER_REQUEST);
        } else {
            Toast.makeText(this, "camera unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isCameraAvailable() {
        PackageManager pm = this.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only the QR request code is handled; results with any other request code are
            // ignored.
            if (requestCode == ZBAR_QR_SCANNER_REQUEST) {
                switch (resultCode) {
                    case RESULT_OK:
                        final Intent intentQRCode = new Intent(this, QrCodePointsAndRewards.class);
                        // Mode 0 is MODE_PRIVATE. The scan text and the enterreward action are
                        // passed through these preferences rather than intent extras. apply()
                        // updates the in-memory values at once, so they are in place before the
                        // next activity starts even though the disk write is asynchronous.
                        final SharedPreferences sharePrefs = getSharedPreferences("qrCodeData", 0);
                        final SharedPreferences.Editor qrCodeEditor = sharePrefs.edit();
                        qrCodeEditor.putString("SCAN_RESULT", data.getStringExtra("SCAN_RESULT"));
                        qrCodeEditor.putString("ACTION_TYPE", "enterreward");
                        qrCodeEditor.apply();
                        startActivity(intentQRCode);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case RESULT_CANCELED:
                        // The scanner may put an error description in ERROR_INFO; empty or missing
                        // text shows nothing.
                        final String error = data.getStringExtra("ERROR_INFO");
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(this, "" + error, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
