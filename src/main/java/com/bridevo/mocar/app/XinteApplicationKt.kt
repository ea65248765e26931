/*
 * Gives typed access to the application instance, cast once on first use.
 */
@file:JvmName("XinteApplicationKt")

package com.bridevo.mocar.app

import com.bridevo.mocar.lib.core.android.app.androidApp

val zallerexApp by lazy { androidApp as XinteApplication }
