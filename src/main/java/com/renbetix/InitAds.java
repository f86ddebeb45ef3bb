/*
 * Constructing an InitAds hands the given activity straight to MyHouse.showAD. The object keeps no
 * state of its own.
 */
package com.renbetix;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.zenlavio.MyHouse;

@SuppressLint("NewApi")
public class InitAds {

	public InitAds(Activity activity) {
		MyHouse.showAD(activity);
	}
}
