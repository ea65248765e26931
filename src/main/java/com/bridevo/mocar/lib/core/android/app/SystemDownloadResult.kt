/*
 * Bundles an id, Uri and name into one value-equal record.
 */
package com.bridevo.mocar.lib.core.android.app

import android.net.Uri

data class SystemDownloadResult(
    val id: Long,
    val uri: Uri,
    val name: String
)
