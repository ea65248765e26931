/*
 * Authentication outcomes, each carrying a fixed integer code.
 */
package com.bridevo.mocar.data

enum class AuthenticationState(val value: Int) {
    SucceedWithoutLogin(0),
    SucceedNeedLogin(1),
    Error(2),
    ServiceChecking(3);
}
