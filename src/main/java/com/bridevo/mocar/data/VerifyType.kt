package com.bridevo.mocar.data

/**
 * Pairs each verification method with the string held in value.
 */
enum class VerifyType(val value: String) {
    FaceVerify("face"),
    ManualVerify("manual"),
    ;
}
