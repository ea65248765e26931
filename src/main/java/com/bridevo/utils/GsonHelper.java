/*
 * Wraps Gson for JSON conversion, creating a new Gson for every call. Both deserialize forms print
 * any parsing exception's stack trace and return null instead of throwing, so callers must check
 * the result for null.
 */
package com.bridevo.utils;

import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonHelper {

    public static String serialize(@Nullable Object object) {
        return new Gson().toJson(object);
    }

    public static <T> T deserialize(@Nullable String string, Class<T> clazz) {
        Gson gson = new Gson();
        T t;
        try {
            t = gson.fromJson(string, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }

    public static <T> T deserialize(@Nullable String string, Type type) {
        Gson gson = new Gson();
        T t;
        try {
            t = gson.fromJson(string, type);
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }
}
