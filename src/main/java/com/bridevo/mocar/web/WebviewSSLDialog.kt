/*
 * Shows a dialog about a WebView SSL error, with its message and button labels taken from string
 * resources; each button calls cancel on the given handler and then dismisses the dialog.
 */
package com.bridevo.mocar.web

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.webkit.SslErrorHandler

import com.bridevo.mocar.R

class WebviewSSLDialog{
    companion object {
        /**
         * The handler is settled only when a button is pressed, so the load waits on the user
         * until then.
         */
        fun showDialog(context: Context, sslErrorHandler: SslErrorHandler) {
            AlertDialog.Builder(context).run {
                setMessage(context.getString(R.string.ssl_error))
                // A page whose certificate fails validation is never loaded, so this button
                // cancels too.
                setPositiveButton(context.getString(R.string.ssl_ignore), DialogInterface.OnClickListener { dialog, which
                    ->
                    sslErrorHandler.cancel()
                    dialog.dismiss()
                })
                setNegativeButton(context.getString(R.string.ssl_cancel), DialogInterface.OnClickListener { dialog, which
                    ->
                    sslErrorHandler.cancel()
                    dialog.dismiss()
                })
                // The dialog is not returned, so callers cannot close it themselves.
                var dialog = create()
                dialog.show()
            }
        }
    }
}
