/*
 * Carries a bridge result as a numeric code, an optional message and an optional data string,
 * which Gson maps to the keys code, msg and data. Code groups the result constants. The assemble
 * overloads build an instance and leave any field not passed as null.
 */
package com.bridevo.mocar.bridge.input

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PortalOutput : Serializable {

    /**
     * The default of 0 equals Code.OK, so an instance whose code was never set reads as a success.
     */
    @SerializedName("code")
    var code = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: String? = null

    /**
     * OK is 0, and the error values fall into ranges: -100 for not logged in, 1xx for cancellation
     * and access refusals, 2xx for format, data and SSO problems, 3xx for runtime and empty
     * content, and 4xx for required permissions.
     */
    interface Code {
        companion object {
            val OK = 0

            val ERROR_UNLOGIN = -100

            val ERROR_CANCELED = 100

            val ERROR_ILLEGAL_ACCESS = 101

            val ERROR_ILLEGAL_PHOTOT_ACCESS = 102

            val ERROR_UNDEFINED = 200

            val ERROR_ILLEGAL_FORMAT = 201

            val ERROR_ILLEGAL_DATA = 202

            val ERROR_SSO_FAILED = 210

            val ERROR_BIND_SSO = 211

            val ERROR_RUNTIME = 300

            val ERROR_CONTENT_EMPTY = 301

            val ERROR_PERMISSION_REQUIRED = 400
        }
    }

    companion object {

        fun assemble(code: Int): PortalOutput {
            val output = PortalOutput()
            output.code = code
            output.msg = null
            output.data = null
            return output
        }

        fun assemble(code: Int, msg: String?): PortalOutput {
            val output = PortalOutput()
            output.code = code
            output.msg = msg
            output.data = null
            return output
        }

        fun assemble(code: Int, msg: String?, data: String?): PortalOutput {
            val output = PortalOutput()
            output.code = code
            output.msg = msg
            output.data = data
            return output
        }
    }
}
