/*
 * Static helper that always reports compression as wanted, ignoring the callback.
 */
package com.bridevo.utils;

public abstract class CloudManager$UploadPictureCallback$$CC {
    public static boolean isCompress(CloudManager.UploadPictureCallback callback) {
        return true;
    }
}
