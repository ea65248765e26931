package com.bridevo.mocar.mocar.api

/**
 * Exposes the MocarApi object under a lower-case name for use at call sites.
 */
val mocarApi = MocarApi
