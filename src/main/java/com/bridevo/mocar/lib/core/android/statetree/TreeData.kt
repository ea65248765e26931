/*
 * Data held by a node; parent is the data of its parent node.
 */
package com.bridevo.mocar.lib.core.android.statetree

interface TreeData<T> {
    val parent: T
}
