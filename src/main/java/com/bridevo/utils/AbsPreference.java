/*
 * Wraps one private SharedPreferences file behind typed getters that return the caller's default
 * when the key is absent; the file is opened once in the constructor under the name a subclass
 * supplies. Each put method opens a fresh editor and only stages the value, so nothing is stored
 * until the caller applies or commits the returned editor. Two puts called on this class give two
 * separate editors, each needing its own apply.
 */
package com.bridevo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Typed access to one named SharedPreferences store. The put methods return the editor so that
 * several writes can be chained and committed with one apply().
 */
public abstract class AbsPreference {

	private final SharedPreferences preferences;

	protected AbsPreference(String name, Context context) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public Set<String> getStringSet(String key, Set<String> defValues) {
		return preferences.getStringSet(key, defValues);
	}

	public SharedPreferences.Editor putString(String key, String value) {
		return preferences.edit().putString(key, value);
	}

	public SharedPreferences.Editor putInt(String key, int value) {
		return preferences.edit().putInt(key, value);
	}

	public SharedPreferences.Editor putLong(String key, long value) {
		return preferences.edit().putLong(key, value);
	}

	public SharedPreferences.Editor putBoolean(String key, boolean value) {
		return preferences.edit().putBoolean(key, value);
	}

	/**
	 * Unlike the puts, this applies its own edit; an empty array applies an edit with no changes.
	 */
	public void removeKeys(String[] keys) {
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.apply();
	}
}
