/*
 * Holds the URI path that selects WeChat mini program launching.
 */
package com.bridevo.mocar.linkdispatch

object WechatPathType{
    const val Path_MinProgram:String = "/openminiprogram"
}
