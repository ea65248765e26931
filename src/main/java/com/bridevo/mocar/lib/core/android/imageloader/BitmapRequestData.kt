/*
 * Describes one bitmap load: an optional remote source, a local resource id, bitmap
 * transformations and a memory-cache flag. Equality and hashing compare transformations by their
 * id lists, not by instance, and the hash is computed once and then reused.
 */
package com.bridevo.mocar.lib.core.android.imageloader

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

data class BitmapRequestData(
    val remote: String?,
    val local: Int,
    val transformations: List<BitmapTransformation> = emptyList(),
    val skipMemoryCache: Boolean = false
) {
    // cached hash code, -1 means not computed yet
    private var hash = -1

    // transformations are compared by their ids
    override fun equals(other: Any?) = other is BitmapRequestData &&
            remote == other.remote &&
            local == other.local &&
            transformations.map { it.id } == other.transformations.map { it.id } &&
            skipMemoryCache == other.skipMemoryCache

    override fun hashCode(): Int {
        // A computed hash that happens to equal -1 is indistinguishable from "not computed", so it
        // is recomputed on every call but stays correct.
        if (hash != -1) return hash

        var result = 0
        result = 37 * result + (remote?.hashCode() ?: 0)
        result = 37 * result + local
        // The flag adds 0 when true and 1 when false, so two requests differing only in this flag
        // hash differently.
        result = 37 * result + if (skipMemoryCache) 0 else 1

        for (item in transformations) {
            result = 37 * result + item.id.hashCode()
        }

        hash = result
        return result
    }
}
