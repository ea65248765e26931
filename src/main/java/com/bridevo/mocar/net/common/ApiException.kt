package com.bridevo.mocar.net.common

import java.io.IOException

/**
 * The base class of all API exceptions.
 */
abstract class ApiException(message: String, parent: Throwable? = null) : IOException(message, parent)
