package com.soldelin;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Button listener for a dialog built from ad. The dialog passed in is not used.
 */
class MainActivityAboutListener implements DialogInterface.OnClickListener {
	private final AlertDialog.Builder ad;
	final MainActivity mainActivity;

	MainActivityAboutListener(MainActivity mainActivity, final AlertDialog.Builder ad) {
		this.mainActivity = mainActivity;
		this.ad = ad;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog exitad = ad.create();

		exitad.dismiss();
	}
}
