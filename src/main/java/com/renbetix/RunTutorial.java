/*
 * Works like RunMain but opens Tutorial: run starts it from the Splash activity, then finishes the
 * splash.
 */
package com.renbetix;

import android.content.Intent;

class RunTutorial implements Runnable {

	final Splash splash;

	RunTutorial(Splash splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		Intent i = new Intent(splash, Tutorial.class);
		splash.startActivity(i);
		splash.finish();
	}
}
