package com.bridevo.mocar.net.common

import java.io.IOException

/**
 * Wraps an exception that was intercepted globally.
 */
class GloballyInterceptedException(parent: Exception) : IOException("Globally intercepted", parent)
