/*
 * Builds a context whose resources use a given locale. wrap copies the base configuration, sets
 * the locale on the copy, and wraps a configuration context made from it.
 */
package com.soldelin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen the resources of the language the user chose.
 */
public class TCContextWrapper extends ContextWrapper {

	public TCContextWrapper(Context base) {
		super(base);
	}

	public static ContextWrapper wrap(Context context, Locale locale) {
		// The copy leaves the base context's own configuration unchanged.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return new TCContextWrapper(context.createConfigurationContext(configuration));
	}
}
