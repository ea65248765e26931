package com.bridevo.mocar.data

import kotlin.jvm.JvmStatic

/**
 * Integer codes for the registration step, kept as plain Ints to match the JSON value.
 */
object RegisterProgress {
    const val AllOver = 0

    /**
     * This field is not used anymore, server will just use [AllOver]
     */
    @Deprecated("This field is not used anymore, server will just use AllOver")
    const val IdVerifyInProgress = 4
    /**
     * This field is not used anymore, server will just use [AllOver]
     */
    @Deprecated("This field is not used anymore, server will just use AllOver")
    const val IdVerifyReject = 5
    const val PendingDeposit = 2
    const val PendingIdVerify = 3

    // true while the identity verification is still pending, in progress or rejected
    @JvmStatic
    fun isIdNotReadyProgress(registerProgress: Int) = registerProgress == PendingIdVerify || registerProgress == IdVerifyInProgress || registerProgress == IdVerifyReject
}
