/*
 * Chrome client for the full-screen WebView. It routes a page's file-upload request to a system
 * image chooser, whose result the activity delivers in onActivityResult. It also shows a page's
 * full-screen video view in the activity's customViewContainer. mCustomView records the view on
 * display: it is set on show and cleared on hide, so only one view is shown at a time.
 */
package com.soldelin.fullscreen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.soldelin.R;

@SuppressLint("NewApi")
public class FullScreenChromeClient extends WebChromeClient { 
    final FullScreenActivity fullScreenActivity;
	private View mCustomView;  
	private Dialog dialog;
	private WebChromeClient.CustomViewCallback customViewCallback;  
	private Bitmap mDefaultVideoPoster;
	private View mVideoProgressView;
	private FrameLayout customViewContainer; 

	/**
	 * Looks up customViewContainer once, so the activity's layout must already be set or the show
	 * and hide calls fail on a null container.
	 */
	FullScreenChromeClient(FullScreenActivity activity) {
    	super();
    	fullScreenActivity = activity;
		customViewContainer = (FrameLayout) fullScreenActivity.findViewById(R.id.customViewContainer);
	
	}

	/**
	 * Parks the callback in the activity and opens a chooser limited to images; the activity's
	 * onActivityResult answers the callback and clears it.
	 */
	public void openFileChooser(ValueCallback uploadMsg) {
    	fullScreenActivity.mUploadMessage = uploadMsg;  
    	Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
    	i.addCategory(Intent.CATEGORY_OPENABLE);  
    	i.setType("image/*");  
    	String title = fullScreenActivity.getResources().getString(R.string.filechooser);
    	fullScreenActivity.startActivityForResult(Intent.createChooser(i, title),
    			FullScreenActivity.FILECHOOSER_RESULTCODE);  
    }  

	/**
	 * The accept type is ignored; images are always requested.
	 */
	public void openFileChooser(ValueCallback uploadMsg, String acceptType) {  
		openFileChooser(uploadMsg);  
	}  

	public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {  
		openFileChooser(uploadMsg);  
	}  

	/**
	 * The requested orientation is ignored.
	 */
	@Override  
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {  
		onShowCustomView(view, callback); 
	}  

	/**
	 * Lays the page's full-screen view over the player; a second one while it shows is refused.
	 */
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Telling the new view's callback that it was hidden lets the page leave its full-screen
		// state instead of waiting.
		if (mCustomView != null) {
			callback.onCustomViewHidden();
			return;
		}
		mCustomView = view;
		customViewCallback = callback;
		customViewContainer.addView(view);
		customViewContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		// Does nothing when no view is shown; otherwise it empties and hides the container, and
		// the stored callback tells the WebView that the view is gone.
		if (mCustomView != null) {
			customViewContainer.removeView(mCustomView);
			customViewContainer.setVisibility(View.GONE);
			mCustomView = null;
			customViewCallback.onCustomViewHidden();
		}
	}

	/**
	 * Same OK dialog as FullScreenActivity.showMessage, built on the activity.
	 */
	public void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fullScreenActivity);
		builder.setTitle(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
}
