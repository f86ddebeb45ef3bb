package com.soldelin;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
