package com.zallerex.infrastructure.map

/**
 * A failed or empty map web service search.
 */
class MidMapException(message: String) : Exception(message)
