/*
 * Compile-time switches for debug timing and the log and toast thresholds.
 */
package com.bridevo.mocar.lib.core.android;

public class DebugLogConfig {
	public static final boolean DEBUG_TIMING = false;	// 是否开启代码的计时
	public static final int LOGGING_LEVEL = 5;
	/**
	 * 在对各消息进行Toast提醒时的门槛
	 */
	public static final int TOAST_LOGGING_LEVEL = 5;

}
