/*
 * Adds writing and completion to a property whose value may start null.
 */
package com.bridevo.mocar.lib.core.android.property

abstract class InitialNullableMutableObservableProperty<T : Any?> : InitialNullableObservableProperty<T>() {
    abstract fun update(t: T)

    abstract fun complete()
}
