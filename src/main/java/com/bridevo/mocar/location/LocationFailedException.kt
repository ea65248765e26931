/*
 * Location failure that carries the provider's error message as its text.
 */
package com.bridevo.mocar.location

class LocationFailedException(errorMsg: String) : LocationException(errorMsg)
