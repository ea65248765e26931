/*
 * Root data with no content: it is its own parent, equals any other instance, and hashes to zero.
 */
package com.bridevo.mocar.lib.core.android.statetree

class EmptyTreeData: TreeData<EmptyTreeData> {
    override val parent get() = this

    override fun equals(other: Any?): Boolean {
        return other is EmptyTreeData
    }
    override fun hashCode(): Int {
        return 0
    }
}
