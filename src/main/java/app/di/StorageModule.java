/*
 * Creates the page store and the default SharedPreferences from the given context, returning a new
 * PageManager on each call.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.pages.PageManager;

public class StorageModule {
	public PageManager provideDataStore(Context value) {
		return new PageManager(value);
	}

	public SharedPreferences provideSharedPreferences(Context value) {
		return PreferenceManager.getDefaultSharedPreferences(value);
	}
}
