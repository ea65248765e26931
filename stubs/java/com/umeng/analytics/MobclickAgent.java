// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), which no registry serves. The app
// only marks each activity's resume and pause for session statistics; nothing is collected here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
