/*
 * Swaps a listed device language for its paired fallback: resetLocale checks the default language
 * and, on a match, updateResources sets the new default and returns a context that uses it.
 */
package com.bridevo.mocar.lib.core.android.app

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

object LocaleHelper {

    private val FAKE_LANGUAGES = arrayOf("iw", "he")
    /**
     * Paired with FAKE_LANGUAGES by index, so both arrays need the same length; e.g. "he" at index
     * 1 picks "en" at index 1.
     */
    private val CANDIDATE_LANGUAGES = arrayOf("en", "en")

    // Switches to the matching candidate language when the default language is one of FAKE_LANGUAGES
    fun resetLocale(c: Context):Context {
        val localeToSwitchTo: String
        var context = c
        val localeCurrent = Locale.getDefault().language

        // Null when the current language is not listed, and then the caller's context is returned
        // unchanged.
        val index = FAKE_LANGUAGES.indices.firstOrNull { localeCurrent == FAKE_LANGUAGES[it] }

        if(index != null) {
            localeToSwitchTo = CANDIDATE_LANGUAGES[index]
            context = updateResources(context, localeToSwitchTo)

        }

        return context

    }

    private fun updateResources(to: Context, language: String): Context {
        var context = to
        val locale = Locale(language)
        Locale.setDefault(locale)

        val res = context.resources
        val configuration = res.configuration
        val config = Configuration(configuration)
        // From API 17 a new configuration context is returned; below that the existing resources
        // are changed in place and the same context comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
            context = context.createConfigurationContext(config)
        } else {
            config.locale = locale
            res.updateConfiguration(config, res.displayMetrics)
        }
        return context
    }

}
