/*
 * Gson holder; avatarInfo stays null when the answer has no avatarInfo object, so check it before
 * reading imageUrl.
 */
package com.bridevo.mocar.data;

import java.io.Serializable;

/**
 * Answer of saving the user's avatar or nickname (Gson); 0 is success, else message says why.
 */
public class UserAvatarInfo implements Serializable {
    public int code;
    public String message;
    public AvatarInfo avatarInfo;

    public static class AvatarInfo implements Serializable {
        public String imageUrl;
    }
}
