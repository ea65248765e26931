// Stand-in for the image picker library com.zallerex.mobikeapp.imagepicker, which no registry
// serves. Only what the app uses.
package com.zallerex.mobikeapp.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.zallerex.mobikeapp.imagepicker.ImagePicker;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;
import com.zallerex.mobikeapp.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lets the user pick an image (the system picker, with the camera beside it when
 * {@link ImagePicker#isShowCamera()}), copies it to a file of this app, crops it when
 * {@link ImagePicker#isCrop()} and returns it: result code {@link ImagePicker#RESULT_CODE_ITEMS},
 * extra {@link ImagePicker#EXTRA_RESULT_ITEMS} = ArrayList of ImageItem. Cancelling returns
 * RESULT_CANCELED.
 */
public class ImageGridActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    private final ImagePicker picker = ImagePicker.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType("image/*");
            Intent chooser = Intent.createChooser(pick, null);
            Intent camera = picker.isShowCamera() ? picker.createTakePictureIntent(this) : null;
            if (camera != null) {
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
            startActivityForResult(chooser, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK) {
            try {
                Uri uri = data == null ? null : data.getData();
                if (uri != null) {
                    path = copyToFile(uri);
                } else if (picker.getTakeImageFile() != null && new File(picker.getTakeImageFile()).length() > 0) {
                    // No uri: the camera wrote the photo to the file it was given.
                    path = picker.getTakeImageFile();
                    ImagePicker.galleryAddPic(this, path);
                }
                if (path != null && picker.isCrop() && !picker.isMultiMode()) {
                    path = crop(path);
                }
            } catch (IOException e) {
                path = null;
            }
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<ImageItem> items = new ArrayList<>();
            items.add(new ImageItem(path));
            setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }

    private File newFile(String prefix) {
        File dir = new File(getCacheDir(), "imagepicker");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private String copyToFile(Uri uri) throws IOException {
        File file = newFile("IMG_");
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Cuts the centred part with the focus frame's aspect ratio (a square for CIRCLE) and scales
     * it to outPutX x outPutY.
     */
    private String crop(String path) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return path;
        }
        float aspect = picker.getStyle() == CropImageView.Style.CIRCLE || picker.getFocusHeight() <= 0
                ? 1f : picker.getFocusWidth() / (float) picker.getFocusHeight();
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = Math.min(width, Math.round(height * aspect));
        int cropHeight = Math.min(height, Math.round(cropWidth / aspect));
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, picker.getOutPutX(), picker.getOutPutY(), true);
        File file = newFile("CROP_");
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
