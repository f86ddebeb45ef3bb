package com.soldelin;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldelin.fullscreen.FullScreenActivity;

/**
 * WebViewClient of the main screen: a video opens in FullScreenActivity unless it is blocked,
 * and any other page loads in place.
 */
class MainActivityWebViewClient extends WebViewClient {
	final MainActivity mainActivity;

	MainActivityWebViewClient(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.contains("watch")) {
			return false;
		}
		// The key is the text after the last '=', as FullScreenActivity.blockVideo stores it.
		String tubeKey = url.substring(url.lastIndexOf("=") + 1);
		if (mainActivity.getSharedPreferences("Block", Context.MODE_PRIVATE).getString(tubeKey, "").isEmpty()) {
			FullScreenActivity.strUrl = url;
			FullScreenActivity.urlToRemove = url;
			mainActivity.startActivity(new Intent(mainActivity, FullScreenActivity.class));
		}
		return true;
	}
}
