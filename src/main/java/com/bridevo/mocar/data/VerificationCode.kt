package com.bridevo.mocar.data

/**
 * Maps each verification outcome to its integer code, held in value.
 */
enum class VerificationCode(val value: Int) {
    FaceError(123),
    ManualSubmit(100001),
    SucceedNeedLogin(100002),
    ServiceCheck(100003)
}
