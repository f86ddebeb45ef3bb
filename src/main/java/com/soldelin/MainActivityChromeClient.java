/*
 * Handles full-screen video and file-upload requests from a WebView. onShowCustomView forces
 * landscape, calls Appodeal.hide, hides the header and MainActivity.browser, and puts the video
 * view into customViewContainer. onHideCustomView reverses this, restores sensor orientation and
 * writes adsCount = 3 to the KidsApp preferences. mCustomView records whether a full-screen view
 * is attached. The file chooser stores its callback in MainActivity.mUploadMessage and starts a
 * chooser with FILECHOOSER_RESULTCODE.
 */
package com.soldelin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.appodeal.ads.Appodeal;

@SuppressLint("NewApi")
public class MainActivityChromeClient extends WebChromeClient {
	
	/**
	 * Non-null exactly while a full-screen view is attached. Both the show and hide paths test it.
	 */
	private View mCustomView;
	private FrameLayout customViewContainer;
	private CustomViewCallback customViewCallback;
	private View mVideoProgressView;
	private Dialog dialog;

	private Bitmap mDefaultVideoPoster;
	final MainActivity mainActivity;
	
	MainActivityChromeClient(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		// Looked up once here, so the activity's content view must already be set when this client
		// is built.
		customViewContainer = (FrameLayout)this.mainActivity.findViewById(R.id.customViewContainer);
	}

	

	/**
	 * All three overloads lead to the two-argument one, which ignores acceptType and always
	 * requests images.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		mainActivity.mUploadMessage = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		String chooserTitle = mainActivity.getResources().getString(R.string.filechooser);
		mainActivity.startActivityForResult(Intent.createChooser(intent, chooserTitle),
				MainActivity.FILECHOOSER_RESULTCODE);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType, String capture) {
		openFileChooser(uploadFile, "");
	}
	
	/**
	 * The requested orientation is dropped, because the two-argument version forces landscape
	 * itself.
	 */
	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

	
	 
	 @Override
	 public void onShowCustomView(View view, CustomViewCallback callback) 
	 {        

			// Orientation, the super call and the ad hide all run before the duplicate check. A
			// second request therefore still switches to landscape before onCustomViewHidden
			// rejects it.
			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			super.onShowCustomView(view, callback);
			Appodeal.hide(mainActivity, 8);
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			View v = mainActivity.findViewById(R.id.header);
			v.setVisibility(View.GONE);
			mCustomView = view;
			MainActivity.browser.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(view);
			// Kept so onHideCustomView can report the dismissal back through this callback.
			customViewCallback = callback;
			ImageView closeBtn = (ImageView) mainActivity.findViewById(R.id.closeBtn);
			// findViewById returns null when the layout has no closeBtn, and this check allows for
			// that.
			if (closeBtn != null)
				closeBtn.setVisibility(View.VISIBLE);
			
	    }


	@Override
	public void onHideCustomView() 
	{
		// Orientation is reset even when no custom view is showing.
		mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		
		
		super.onHideCustomView(); 
		if (mCustomView != null) 
		{
			View v = mainActivity.findViewById(R.id.header);
			v.setVisibility(View.VISIBLE);
			super.onHideCustomView();
			MainActivity.browser.setVisibility(View.VISIBLE);
			customViewContainer.setVisibility(View.GONE);
			mCustomView.setVisibility(View.GONE);
			customViewContainer.removeView(mCustomView);
			// customViewCallback is set together with mCustomView, so it is non-null inside this
			// block.
			customViewCallback.onCustomViewHidden();
			mCustomView = null;
			
			
			ImageView closeBtn = (ImageView) mainActivity.findViewById(R.id.closeBtn);
			if (closeBtn != null)
			closeBtn.setVisibility(View.GONE);
			
			
			// Each exit from full screen writes adsCount = 3 synchronously with commit.
			SharedPreferences settings = mainActivity.getSharedPreferences("KidsApp",Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putInt("adsCount", 3);
		    editor.commit();
		}
	}
}
