/*
 * A Runnable that starts MainActivity from the given Splash screen when run. It then finishes the
 * splash so Back does not return to it.
 */
package com.renbetix;

import android.content.Intent;

import com.soldelin.MainActivity;

class RunMain implements Runnable {

	final Splash splash;

	RunMain(Splash splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		Intent i = new Intent(splash, MainActivity.class);
		splash.startActivity(i);
		splash.finish();
	}
}
