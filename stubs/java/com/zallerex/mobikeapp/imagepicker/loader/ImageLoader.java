// Stand-in for the image picker library com.zallerex.mobikeapp.imagepicker, which no registry
// serves. Only what the app uses.
package com.zallerex.mobikeapp.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** Shows an image file in an ImageView. */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView);
}
