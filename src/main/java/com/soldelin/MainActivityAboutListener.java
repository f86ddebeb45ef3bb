package com.soldelin;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Button listener for a dialog built from dialogBuilder. The dialog passed in is not used.
 */
class MainActivityAboutListener implements DialogInterface.OnClickListener {
	private final AlertDialog.Builder dialogBuilder;
	final MainActivity mainActivity;

	MainActivityAboutListener(MainActivity mainActivity, final AlertDialog.Builder dialogBuilder) {
		this.mainActivity = mainActivity;
		this.dialogBuilder = dialogBuilder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialogBuilder.create().dismiss();
	}
}
