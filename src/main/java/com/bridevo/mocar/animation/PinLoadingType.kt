/*
 * Loading styles that PinLoadingParent switches on; CUSTOM_VIEW selects the animated
 * LoadingPinView.
 */
package com.bridevo.mocar.animation

enum class PinLoadingType {
    CUSTOM_VIEW
}
