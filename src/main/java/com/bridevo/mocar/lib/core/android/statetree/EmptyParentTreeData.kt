/*
 * Marks tree data whose parent is always the shared empty root data.
 */
package com.bridevo.mocar.lib.core.android.statetree

interface EmptyParentTreeData: TreeData<EmptyTreeData> {
    override val parent: EmptyTreeData get() = emptyTreeData
}
