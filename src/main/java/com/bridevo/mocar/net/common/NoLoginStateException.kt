/*
 * API exception for a missing login, with a fixed message.
 */
package com.bridevo.mocar.net.common

class NoLoginStateException: ApiException("APi error 250  user not login")
