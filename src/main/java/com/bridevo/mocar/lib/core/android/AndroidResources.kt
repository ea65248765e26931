/*
 * Shortcuts that look up strings, text, drawables, bitmaps and colours in the app's resources. res
 * and displayMetrics are read when these top-level values are first touched, so androidApp must
 * exist by then.
 */
package com.bridevo.mocar.lib.core.android

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.DisplayMetrics
import com.bridevo.mocar.lib.core.android.app.androidApp

val res: Resources = androidApp.resources!!
val displayMetrics: DisplayMetrics = res.displayMetrics!!

fun string(@StringRes i: Int): String = res.getString(i)!!
/**
 * formatArgs fill the string's placeholders; for example, "%1$d km" with 5 gives "5 km".
 */
fun string(@StringRes i: Int, vararg formatArgs: Any): String = res.getString(i, *formatArgs)!!
fun resText(i: Int): CharSequence = res.getText(i)!!

fun drawable(@DrawableRes i: Int): Drawable = res.getDrawable(i)!!
/**
 * Throws ClassCastException when the resource is not a BitmapDrawable, such as a vector or shape
 * drawable.
 */
fun bitmap(@DrawableRes i: Int): Bitmap = (res.getDrawable(i) as BitmapDrawable).bitmap!!
fun color(@ColorRes i: Int): Int = res.getColor(i)
