/*
 * Declares the permission requests and the openQrScanner entry that a screen offers, some of them
 * taking an Intent or a request code. Only openQrScanner has a body, which does nothing, so
 * implementers need not override it.
 */
package com.bridevo.mocar.lib.core.android.app

import android.content.Intent

interface AndroidPermissionsProvider {
    /**
     * 请求读写外部存储的必要权限
     */
    fun requestReadExternalPermission()

    fun requestReadExternalPermission(intent: Intent?, requestCode: Int)

    /**
     * 默认不做任何事
     */
    fun openQrScanner() {

    }

    /**
     * 请求相机和读取外部存储权限
     */
    fun requestCameraAndReadExternalPermissionWithRequest(intent: Intent, requestCode: Int)

    /**
     * 请求定位权限
     */
    fun requestLocationPermission()

    /**
     * 请求拍照权限
     */
    fun requestCameraPermission()

    /**
     * 请求读取手机状态权限
     */
    fun requestReadPhoneState(code: Int)

    /**
     *  获取储存权限、读取手机状态权限
     */
    fun requestStorageAndPhoneStatePermission()
}
