/*
 * Gives the app's default shared preferences and a file name built from its package name.
 */
package com.bridevo.mocar.lib.core.android

import android.preference.PreferenceManager
import com.bridevo.mocar.lib.core.android.app.androidApp

val defaultPreferenceFn = "${androidApp.packageName}_preferences"
/**
 * This is a getter, so each read asks PreferenceManager again.
 */
val defaultPreference get() =
  PreferenceManager.getDefaultSharedPreferences(androidApp)
