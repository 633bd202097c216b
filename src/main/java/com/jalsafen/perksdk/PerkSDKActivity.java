/*
 * Loads one URL in a full-screen WebView with JavaScript on, and makes itself the SDK's context.
 * The URL is the "url" extra or, without one, the portal page built from the app key and access
 * token. Headers from the browser-headers bundle go with the request. A Pollfish URL also starts
 * the survey, and finishing a PubNative page reports the ad complete.
 */
package com.jalsafen.perksdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

/* Shows the SDK's pages: the "url" extra, or the portal when there is none */
public class PerkSDKActivity extends Activity {
	private String m_strUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so the dialogs and intents of the survey and the waterfall use this activity.
		Utils.setContext(this);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		m_strUrl = getIntent().getStringExtra("url");
		if (m_strUrl == null) {
			m_strUrl = URLConstants.portalURL + "?api_key=" + Utils.m_strAppKey + "&access_token=" + Utils.m_strUserAccessToken;
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		// Only string values are read from the bundle; the PubNative test finds Device-Info among
		// them.
		Bundle bundle = getIntent().getBundleExtra("com.android.browser.headers");
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				headers.put(key, bundle.getString(key));
			}
		}
		webView.loadUrl(m_strUrl, headers);

		if (m_strUrl.startsWith(URLConstants.pollFishURl)) {
			Pollfish.loadPollfish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving a PubNative ad page ends the ad.
		if (isFinishing() && m_strUrl.startsWith(URLConstants.pubNativeURL)) {
			PubNative.onAdComplete();
		}
	}
}
