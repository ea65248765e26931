/*
 * Names a portal request, with an optional callback name and data string. The three assemble
 * overloads differ only in how many fields they set, and they leave every field not passed as
 * null. So assemble("x") and assemble("x", null, null) build instances with the same content.
 * Unlike the other bridge inputs, this class has no Gson name mappings and is not Serializable.
 */
package com.bridevo.mocar.bridge.input

class PortalInput {

    var name: String? = null
    var callback: String? = null
    var data: String? = null

    companion object {

        fun assemble(name: String): PortalInput {
            val input = PortalInput()
            input.name = name
            input.callback = null
            input.data = null
            return input
        }

        fun assemble(name: String, callback: String?): PortalInput {
            val input = PortalInput()
            input.name = name
            input.callback = callback
            input.data = null
            return input
        }

        fun assemble(name: String, callback: String?, data: String?): PortalInput {
            val input = PortalInput()
            input.name = name
            input.callback = callback
            input.data = data
            return input
        }
    }
}
