/*
 * Shared toolbar configurations and extension functions for Single and Completable that take a
 * progress-dialog modal provider, with the dialog text defaulting to that provider's default text.
 */
@file:JvmName("XinteActivityKt")

package com.bridevo.mocar.app

import com.bridevo.mocar.ui.theme.app.XinteModalUiProvider
import com.bridevo.mocar.ui.theme.app.blockByProgressDialog

import io.reactivex.Completable
import io.reactivex.Single

val defaultToolbarConfig = ToolbarConfig()

/**
 * Built lazily on first access, unlike defaultToolbarConfig, which is created when the file's
 * class loads.
 */
val noShowTitleToolbarConfig by lazy { ToolbarConfig(false) }

fun <T: Any> Single<T>.blockByProgressDialog(
    modal: XinteModalUiProvider,
    copy: String = modal.blockingProgressDialogDefaultText): Single<T> =
    this.blockByProgressDialog(modal, copy)

fun Completable.blockByProgressDialog(
    modal: XinteModalUiProvider,
    copy: String = modal.blockingProgressDialogDefaultText): Completable =
    this.blockByProgressDialog(modal, copy)
