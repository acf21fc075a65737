/*
 * Shows the member survey web page in a WebView, reusing the order-history layout with its label
 * set to Survey. The member is read through MemberDAO when the view is created, and its id goes
 * into the page URL. Links clicked in the page load in the same WebView and switch the progress
 * bar on and off.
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

public class SurveyFragment extends Fragment {
	private Member member;
	private MemberDAO memberDAO;
	
	private TextView mLabel;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	
	public static final SurveyFragment newInstance() {
		SurveyFragment fragment = new SurveyFragment();
		// The arguments bundle is created empty; nothing is put into it.
		Bundle bundle = new Bundle(1);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).changeNavigatorToBackHome(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).showMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_orderhistory, container, false);
		
		memberDAO = new MemberDAO(getActivity());
		member = memberDAO.getMember();
		
		mLabel = (TextView) rootView.findViewById(R.id.fragment_orderhistory_label);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.fragment_orderhistory_progress);
		mWebView = (WebView) rootView.findViewById(R.id.fragment_orderhistory_webview);
		// JavaScript is turned on so the survey page's scripts can run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		
		mLabel.setText("Survey");
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				mProgressBar.setVisibility(View.VISIBLE);
		        view.loadUrl(url);
		        return true;
		    }
			
			@Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
			
        });

		// The member id is sent as the memberid query parameter, so id 42 gives
		// SURVEY_URL?memberid=42.
		mWebView.loadUrl(UrlConstant.SURVEY_URL + "?memberid=" + member.getId());
		
		return rootView;
	}
	
}
