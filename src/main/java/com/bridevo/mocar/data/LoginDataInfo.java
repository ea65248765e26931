/*
 * Gson maps each JSON key to the field of the same name unless @SerializedName says otherwise, and
 * skips keys that have no field.
 */
package com.bridevo.mocar.data;

import com.bridevo.mocar.model.data.CommonlyAddress;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The login answer read with Gson; the same text LoginResponse reads, the user nested under
 * "object".
 */
public class LoginDataInfo implements Serializable {
    @SerializedName("object")
    public LoginData data;

    public static class LoginData implements Serializable {
        public List<CommonlyAddress> mAddresses;
        public String nickName;
        public int shareValue;
        public int requestedDeposit;
        public int gender;
        public String userName;
        public String userAvatar;
        public String comment;
        public String idCode;
        public int hasMonthCard;
        public int deposit;
        public int level;
        public int progress;
        public int country;
        /**
         * The JSON key needSelectCountry lands in countrySelect; renaming the field keeps that
         * mapping, but changing the annotation breaks it.
         */
        @SerializedName("needSelectCountry")
        public boolean countrySelect;
        /**
         * Integer rather than int, so a missing or null currency stays null instead of reading as
         * 0.
         */
        public Integer currency;
        public boolean needCollectConsent;
        public int minAge;
        public String stripePublicKey;
    }
}
