/*
 * Sealed IOException base, so location failures are handled with the usual I/O error handling.
 */
package com.bridevo.mocar.location

import java.io.IOException

sealed class LocationException(msg: String, cause: Throwable? = null) : IOException(msg, cause)
