/*
 * Two lifecycle events: saving state into a Bundle, and low memory.
 */
package com.bridevo.mocar.lib.core.android.app

import android.os.Bundle

sealed class LifecycleEvent {
    class SaveInstanceState(val outBundle: Bundle) : LifecycleEvent()
    object LowMemory : LifecycleEvent()
}
