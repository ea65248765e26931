/*
 * Callback that receives the terms-of-service URL to show.
 */
package com.bridevo.mocar.tos

interface NewTosShowListener {
    fun onShowDialog(url: String)
}
