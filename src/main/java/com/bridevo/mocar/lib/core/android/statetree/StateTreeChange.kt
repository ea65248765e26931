/*
 * One enter or exit event; isUpdate marks a node that is left and then re-entered.
 */
package com.bridevo.mocar.lib.core.android.statetree

data class StateTreeChange<out T>(
    @JvmField val isEnter: Boolean,
    @JvmField val data: T,
    @JvmField val isUpdate: Boolean
)
