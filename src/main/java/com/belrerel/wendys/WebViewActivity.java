package com.belrerel.wendys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrerel.wendys.constant.UrlConstant;

/**
 * Shows the payment page given as EXTRA_URL and finishes with CheckoutActivity's codes: once the
 * page leads to the result address, status=paid gives RESULT_IPAY_SUCCESS and any other status
 * RESULT_IPAY_FAILED. Back gives RESULT_IPAY_CANCELLED.
 */
public class WebViewActivity extends Activity {

	public static final String EXTRA_URL = "EXTRA_URL";
	private static final String RESULT_URL = UrlConstant.IPAY88_URL + "/result";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		mWebView = (WebView) findViewById(R.id.activity_webview_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps every link inside this WebView, which loads it itself; a
				// result address is never loaded, because the activity finishes first.
				if (!finishOnResult(url)) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The first loadUrl never passes through shouldOverrideUrlLoading, so a result
				// address reached that way is caught here and its loading is stopped.
				if (finishOnResult(url)) {
					view.stopLoading();
				}
			}
		});

		mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	/**
	 * Finishes with the payment result when the url is the result page, e.g.
	 * IPAY88_URL + "/result?cartId=7&status=paid" gives RESULT_IPAY_SUCCESS.
	 */
	private boolean finishOnResult(String url) {
		// This is a prefix match, so a query string or any further path after /result still counts
		// as the result page.
		if (url == null || !url.startsWith(RESULT_URL)) {
			return false;
		}
		// A missing status counts as a failed payment.
		boolean paid = "paid".equals(Uri.parse(url).getQueryParameter("status"));
		setResult(paid ? CheckoutActivity.RESULT_IPAY_SUCCESS : CheckoutActivity.RESULT_IPAY_FAILED);
		finish();
		return true;
	}

	@Override
	public void onBackPressed() {
		setResult(CheckoutActivity.RESULT_IPAY_CANCELLED);
		finish();
	}
}
