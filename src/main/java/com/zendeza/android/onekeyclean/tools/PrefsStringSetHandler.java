package com.zendeza.android.onekeyclean.tools;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads and writes a set of strings in the settings. Both directions copy the set, because the
 * one that SharedPreferences hands out must not be changed, and the lists in Utils are changed.
 */
public class PrefsStringSetHandler {

	public static Set<String> getStringSet(SharedPreferences prefs, Set<String> defValues, String key) {
		return new HashSet<String>(prefs.getStringSet(key, defValues));
	}

	public static void putStringSet(SharedPreferences.Editor editor, Set<String> values, String key) {
		editor.putStringSet(key, new HashSet<String>(values));
	}
}
