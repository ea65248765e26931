package com.bridevo.utils

import android.os.Handler
import android.os.Looper

/**
 * 主线程handler
 */
val mainHandler = Handler(Looper.getMainLooper())
