// Stand-in for the Megvii Face++ liveness sample library (com.megvii.livenesslib), which no
// registry serves. Only the members the app calls.
package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ConUtil {
    private static final String PREFS = "megvii_liveness";
    private static final String KEY_UUID = "uuid";

    /** A random id for this installation, made once and kept in the preferences. */
    public static String getUUIDString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
