// Stand-in for the image picker library com.zallerex.mobikeapp.imagepicker, which no registry
// serves. Only what the app uses.
package com.zallerex.mobikeapp.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/** Loads the file with Glide, uncached, since a re-taken photo may reuse the same path. */
public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView) {
        Glide.with(activity)
                .load(new File(path))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }
}
