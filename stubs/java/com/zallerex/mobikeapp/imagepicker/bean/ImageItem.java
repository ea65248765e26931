// Stand-in for the image picker library com.zallerex.mobikeapp.imagepicker, which no registry
// serves. Only what the app uses.
package com.zallerex.mobikeapp.imagepicker.bean;

import java.io.Serializable;

/** A picked image: the path of its file on this device. */
public class ImageItem implements Serializable {
    public String path;

    public ImageItem() {
    }

    public ImageItem(String path) {
        this.path = path;
    }
}
