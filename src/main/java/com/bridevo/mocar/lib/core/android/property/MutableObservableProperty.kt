/*
 * Adds writing a new value and completing the stream to ObservableProperty.
 */
package com.bridevo.mocar.lib.core.android.property

abstract class MutableObservableProperty<T> : ObservableProperty<T>() {
    abstract fun update(t: T)

    abstract fun complete()
}
