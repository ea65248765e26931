/*
 * Root factories; the no-argument root shares one empty data instance, which is its own parent.
 */
@file:JvmName("StateTreeKt")

package com.bridevo.mocar.lib.core.android.statetree

internal val emptyTreeData = EmptyTreeData()

fun <T: TreeData<T>> stateTreeRoot(data: T, canActivate: Boolean): StateTree<T> =
    StateTreeImpl(null, data, canActivate, null)

fun stateTreeRoot(canActivate: Boolean): StateTree<EmptyTreeData> =
    stateTreeRoot(emptyTreeData, canActivate)
