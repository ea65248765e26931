/*
 * Unknown-field notices go to the java.util.logging logger named JsonAdapter at FINE, below the
 * default INFO threshold, so they stay silent unless that logger's level is lowered.
 */
package org.zaldafen.kotlinparsergenerator

import java.util.logging.Level
import java.util.logging.Logger

object JsonAdapterGlobalConfig {
    private val logger = Logger.getLogger("JsonAdapter")

    /** Called by the object adapters for each field they do not know; the value is skipped. */
    @JvmStatic
    fun logUnknownField(fieldName: String, adapter: JsonAdapter<*>) {
        logger.log(Level.FINE, "unknown field \"{0}\" for {1}", arrayOf(fieldName, adapter.javaClass.name))
    }
}
