/*
 * Lists three map backends; the selector takes no input and always returns TENCENT.
 */
package com.bridevo.mocar.map;

public enum ImplementationType {
    BAIDU, GOOGLE, TENCENT;

    public static ImplementationType fromLocationAndGooglePlayServiceAvailability() {
        return TENCENT;
    }

}
