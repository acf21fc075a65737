/*
 * Builds a page with a label, a progress bar and a WebView, and loads the member's order history
 * into the WebView with the member id as a query parameter. Links followed inside the page load in
 * the same WebView, with the progress bar shown until that page finishes. The member is read once
 * from MemberDAO in onCreateView, and the activity gets changeNavigatorToBackHome(true) once the
 * view exists.
 */
package com.belrerel.wendys.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerel.wendys.MainActivity;
import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.UrlConstant;
import com.belrerel.wendys.db.dao.MemberDAO;
import com.belrerel.wendys.db.entity.Member;

/**
 * Shows the stored member's order-history page in a WebView.
 */
public class OrderHistoryFragment extends Fragment {

	private TextView mLabel;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private MemberDAO memberDAO;
	private Member member;

	public static final OrderHistoryFragment newInstance() {
		OrderHistoryFragment fragment = new OrderHistoryFragment();
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).showMenu(true);
		View view = inflater.inflate(R.layout.fragment_orderhistory, container, false);

		// Only offered in the drawer while a member is stored.
		memberDAO = new MemberDAO(getActivity());
		member = memberDAO.getMember();

		mLabel = (TextView) view.findViewById(R.id.fragment_orderhistory_label);
		mProgressBar = (ProgressBar) view.findViewById(R.id.fragment_orderhistory_progress);
		mWebView = (WebView) view.findViewById(R.id.fragment_orderhistory_webview);

		// JavaScript is enabled and a WebChromeClient is set so the page's scripts can run inside
		// this view.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());

		mLabel.setText("Order History");
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps every followed link in this
				// WebView rather than handing it to another app; the first load below does not
				// pass through this method, so only followed links show the bar here.
				mProgressBar.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every finished page, including the first load, so the bar ends hidden
				// whichever way the page was reached.
				mProgressBar.setVisibility(View.GONE);
			}

		});

		// Example: a member with id 42 loads ORDER_HISTORY_URL + "?member_id=42".
		mWebView.loadUrl(UrlConstant.ORDER_HISTORY_URL + "?member_id=" + member.getId());
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity) getActivity()).changeNavigatorToBackHome(true);
	}

}
