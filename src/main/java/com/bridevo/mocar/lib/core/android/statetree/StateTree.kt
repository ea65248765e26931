/*
 * Node API: reports the node's active data, creates children whose data's parent is this node's
 * data, publishes enter and exit changes, and moves the active path.
 */
package com.bridevo.mocar.lib.core.android.statetree

import io.reactivex.Observable

interface StateTree<T> {
    fun active() = dataOrNull != null
    val dataOrNull: T?

    fun data(): T = dataOrNull!!

    fun <E: TreeData<T>> addChild(canActivate: Boolean): StateTree<E>

    fun <E: TreeData<T>>addShortcutChild(
        shortcut: (T) -> E?,
        canActivate: Boolean
    ): StateTree<E>

    val changes: Observable<StateTreeChange<T>>

    fun activate(t: T)

    fun exitToParent()

    fun disable(disable: Boolean)
}
