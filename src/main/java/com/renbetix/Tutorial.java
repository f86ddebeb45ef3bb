/*
 * Shows a tutorial layout without a title bar. Its next method opens MainActivity and closes the
 * tutorial.
 */
package com.renbetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.soldelin.MainActivity;
import com.soldelin.R;

public class Tutorial extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tutorial);
	}

	public void next(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing here keeps the tutorial out of the back stack, so Back from MainActivity
		// leaves the app instead.
		finish();
	}
}
