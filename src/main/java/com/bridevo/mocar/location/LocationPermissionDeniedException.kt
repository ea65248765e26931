/*
 * Location failure with a fixed message, for when permission is denied.
 */
package com.bridevo.mocar.location

class LocationPermissionDeniedException() : LocationException("Location permission denied")
