// Stand-in for the image picker library com.zallerex.mobikeapp.imagepicker, which no registry
// serves. Only what the app uses.
package com.zallerex.mobikeapp.imagepicker.view;

/**
 * Holder of the crop frame styles; ImagePicker crops to a centred square for CIRCLE and to the
 * focus frame's aspect ratio for RECTANGLE.
 */
public final class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }

    private CropImageView() {
    }
}
