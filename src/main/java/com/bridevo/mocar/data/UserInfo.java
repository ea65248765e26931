/*
 * Gson holder; prerogative is kept as raw JsonElement items, so its entries are left for the
 * reader to interpret.
 */
package com.bridevo.mocar.data;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.List;

/**
 * The user's ride summary shown in the drawer (Gson).
 */
public class UserInfo implements Serializable {
    public UserInfoData data;

    public static class UserInfoData implements Serializable {
        public List<JsonElement> prerogative;
        public boolean displayDriverCertEntrance;
        public long times;
        public int coupons;
    }
}
