/*
 * Click listener for the About dialog's button built in FullScreenActivity.acercaDe; a click
 * builds a new dialog from the stored builder and dismisses that dialog.
 */
package com.soldelin.fullscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;

class FullScreenAboutListener implements DialogInterface.OnClickListener {
	final FullScreenActivity fullScreenActivity;
	private final AlertDialog.Builder dialogBuilder;

	FullScreenAboutListener(FullScreenActivity activity, AlertDialog.Builder builder) {
		super();
		fullScreenActivity = activity;
		dialogBuilder = builder;
	}
	@Override
	public void onClick(DialogInterface dialogexit,	int which) {		
		dialogBuilder.create().dismiss();
	}
}
