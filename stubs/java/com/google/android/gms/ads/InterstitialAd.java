package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads interstitial, which is not rebuilt here: the app only
 * declares fields of this type.
 */
public class InterstitialAd {
}
