/*
 * Two hooks for the ID-verification step: one reports whether registration progress has reached
 * AllOver, and the other opens FaceIdVerifyActivity.
 */
package com.bridevo.mocar.mocar.api

import android.content.Intent

import com.bridevo.mocar.api.api
import com.bridevo.mocar.app.XinteActionAndUiComponentProvider
import com.bridevo.mocar.data.RegisterProgress
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.mocar.ui.FaceIdVerifyActivity

/**
 * True only while registerProgress is exactly [RegisterProgress.AllOver].
 */
fun mocarIdVerifyPrediction(): Boolean = api.register.get().registerProgress == RegisterProgress.AllOver

/**
 * Launches FaceIdVerifyActivity with an Intent built on androidApp and then always returns false;
 * the activity argument is used only to start it.
 */
fun reactOnMocarIdVerifyPreconditionsForChina(activity: XinteActionAndUiComponentProvider): Boolean {
    activity.startActivity(Intent(androidApp, FaceIdVerifyActivity::class.java))
    return false
}
