/*
 * Shows the server's response to a scanned QR code inside a WebView. On creation, initialize reads
 * the scan result and the action type from the "qrCodeData" preferences and loads the stored
 * member. It then builds a query URL from those values and the member's id. A WebViewClient loads
 * followed links in the same WebView and hides the progress bar when a page finishes. The back
 * view closes the screen with a slide animation.
 */
package com.belrerel.wendys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;

public class QrCodePointsAndRewards extends Activity {
	private String qrCode = "", actionType = "";
	private View mBackQr;
	private MemberDAO memberDao;
	private Member mMember;
	private ProgressBar mProgressBar;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code_points_and_rewards);
		initialize();
	}

	private void initialize() {

		SharedPreferences pref = getSharedPreferences(
				"qrCodeData", 0); // 0 - for private mode
		// A missing key falls back to the literal "none", and that text is then sent to the server
		// as the value.
		qrCode = pref.getString("SCAN_RESULT", "none");
		actionType = pref.getString("ACTION_TYPE", "none");

		mBackQr = findViewById(R.id.back_qr_reward);
		mProgressBar = (ProgressBar) findViewById(R.id.points_rewars_processbar);
		mWebView = (WebView) findViewById(R.id.points_rewards_webview);

		memberDao = new MemberDAO(this);
		// The member's id goes into the query URL below, so the member has to be loaded before the
		// URL is built.
		mMember = memberDao.getMember();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL in this view keeps navigation inside the
				// WebView rather than passing it to another app. The bar is shown only for
				// followed links, not for the first load.
				mProgressBar.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}

		});

		// The query values are URL-encoded, so reserved characters in the scan result stay part
		// of the qrCode value.
		mWebView.loadUrl(UrlConstant.QR_CHECK_QRCODE_URL + "?qrCode=" + Uri.encode(qrCode)
				+ "&action=" + Uri.encode(actionType) + "&memberId=" + mMember.getId());

		mBackQr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				
				// Called right after finish so that the closing transition uses these slide
				// animations instead of the default one.
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});

	}

}
