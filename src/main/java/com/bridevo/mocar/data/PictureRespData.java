/*
 * Gson holder; fileUrls stays null, not empty, when the answer has no such key.
 */
package com.bridevo.mocar.data;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the picture upload (Gson): the URLs of the stored files, in upload order.
 */
public class PictureRespData implements Serializable {
    public int code;
    public PictureData data;

    public static class PictureData implements Serializable {
        public List<String> fileUrls;
    }
}
