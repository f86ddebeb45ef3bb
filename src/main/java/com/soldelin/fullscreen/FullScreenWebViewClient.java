package com.soldelin.fullscreen;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldelin.R;

/**
 * WebViewClient of the player: a blocked video is refused; any other video becomes the one the
 * favorite and block buttons act on, and loads in place.
 */
class FullScreenWebViewClient extends WebViewClient {
	final FullScreenActivity fullScreenActivity;

	FullScreenWebViewClient(FullScreenActivity activity) {
		fullScreenActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.contains("watch")) {
			String tubeKey = url.substring(url.lastIndexOf("=") + 1);
			if (!fullScreenActivity.getSharedPreferences("Block", Context.MODE_PRIVATE).getString(tubeKey, "").isEmpty()) {
				return true;
			}
			FullScreenActivity.urlToRemove = url;
			fullScreenActivity.findViewById(R.id.favorite).setVisibility(View.VISIBLE);
			fullScreenActivity.findViewById(R.id.block).setVisibility(View.VISIBLE);
		}
		return false;
	}
}
