package com.bridevo.mocar.location

/**
 * 可能由第三方定位 SDK 的 bug 引起的定位异常
 */
class LikelyLocationThirdPartyBugException(errorMsg: String) : LocationException(errorMsg, null)
