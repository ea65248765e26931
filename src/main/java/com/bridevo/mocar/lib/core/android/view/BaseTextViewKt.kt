/*
 * Sets a TextView's typeface from a family name, or uses a bundled Noto Sans CJK SC medium subset
 * when a string resource turns it on.
 */
package com.bridevo.mocar.lib.core.android.view

import android.graphics.Typeface
import android.widget.TextView

import com.bridevo.mocar.lib.core.R
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.res

val sansSerifMediumFontFamily = "sans-serif-medium"
val debugOverrideFontFamily: Boolean? = null

/**
 * Read from the app's assets once, on first use.
 */
private val notoSansCJKScMediumSubset = lazy { Typeface.createFromAsset(androidApp.assets, "font/NotoSansCJKsc-Medium.subset.otf") }

fun TextView.setFontFamily(fontFamily: String?) {
    val useNotoSansSC = debugOverrideFontFamily ?: res.getString(R.string.use_noto_sans_sc)

    // With the flag on, only sans-serif-medium keeps a medium face; any other family, including
    // null, gets the default typeface.
    if (useNotoSansSC == "true") {
        when (fontFamily) {
            sansSerifMediumFontFamily -> {
                typeface = notoSansCJKScMediumSubset.value
            }
            else -> {
                typeface = Typeface.DEFAULT
            }
        }
        paint
    } else {
        typeface = if (fontFamily != null) Typeface.create(fontFamily, Typeface.NORMAL) else Typeface.DEFAULT
    }
}
