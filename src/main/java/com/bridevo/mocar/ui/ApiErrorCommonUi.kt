package com.bridevo.mocar.ui

import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.okhttp.HttpStatusCodeException
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.bridevo.mocar.net.common.GloballyInterceptedException
import java.io.IOException

/** Log this Throwable only, no ticker, no toast. */
val logApiErrorSilently: (Throwable) -> Unit = { it.printStackTrace() }

/** Toasts the API message of an ApiStatusCodeException; any other Throwable is only logged. */
val toastApiStateException: (Throwable) -> Any? = { e ->
    when (e) {
        is ApiStatusCodeException -> {
            // Nothing is toasted when apiMessage is null; the message is still returned.
            e.apiMessage?.toast()
            e.apiMessage
        }

        else -> e.printStackTrace()
    }
}

/**
 * Note that GloballyInterceptedException is not intended for UI so this function returns null and you should define your custom handling.
 */
fun generalApiErrorMessage(exception: Throwable, override502: Boolean = false): String? {
    // Order matters: GloballyInterceptedException is matched first so it never falls through to a
    // generic message.
    return when (exception) {
        is GloballyInterceptedException -> null
        is HttpStatusCodeException -> res.getString(R.string.service_unavailable)!!
        is ApiStatusCodeException -> {
            // Example: a server error with override502 false shows the generic unavailable text;
            // with true, the API message is shown.
            if (override502 || !exception.isServerError()) { // override502 shows apiMessage even for server errors
                // An empty API message becomes null, so callers treat it as not shown.
                exception.apiMessage?.takeIf { it.isNotEmpty() }
            } else {
                res.getString(R.string.service_unavailable)!!
            }
        }

        is IOException -> res.getString(R.string.network_connect_timeout)!!
        else -> null // unrecognized
    }
}

/** Returns true when the error was shown or is handled globally. */
@JvmOverloads
fun showGeneralApiErrorUi(exception: Throwable, override502: Boolean = false): Boolean {
    // Treated as handled, since another layer deals with it; no toast here.
    if (exception is GloballyInterceptedException) {
        return true
    }
    val msg = generalApiErrorMessage(exception, override502)
    return if (msg != null) {
        msg.toast()
        true
    } else {
        false
    }
}
