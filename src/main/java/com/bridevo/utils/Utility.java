/*
 * Android helpers for screens: a connectivity check, optionally with a toast, masking of a mobile
 * number, hiding the soft keyboard, and downscaling a photo into a JPEG in the cache directory.
 * Methods that take a context return false, null or nothing when it is null instead of throwing.
 */
package com.bridevo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bridevo.mocar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Utility {

    /** Longest side, in pixels, of a compressed image. */
    private static final int COMPRESS_MAX_SIDE = 1280;
    /**
     * JPEG quality on the 0 to 100 scale of Bitmap.compress.
     */
    private static final int COMPRESS_JPEG_QUALITY = 80;

    private Utility() {
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Like isNetworkConnected, but tells the user with a toast when there is no connection.
     */
    public static boolean checkNetworkConnection(Context context) {
        if (isNetworkConnected(context)) {
            return true;
        }
        if (context != null) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Masks the middle four digits of an 11-digit mobile number, e.g. 13812345678 gives
     * 138****5678. Shorter numbers are returned as they are.
     */
    public static String hideMobileMiddleNumber(String mobileNo) {
        if (mobileNo == null || mobileNo.length() < 11) {
            return mobileNo;
        }
        // Longer input shows all but the last eight characters before the mask, e.g. 12 characters
        // give 4 shown, ****, then 4 shown.
        int end = mobileNo.length() - 4;
        return mobileNo.substring(0, end - 4) + "****" + mobileNo.substring(end);
    }

    public static void hideInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Scales the image down so its longest side is at most 1280 px and writes it as JPEG into the
     * cache directory. Returns the new file's path, or null when the image cannot be read or
     * written.
     */
    public static String compressImageData(Context context, String imagePath) {
        if (context == null || TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: sets outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        // Doubles the sample until the long side divided by it is at most 1280; e.g. 4000x3000
        // gives 2000 at 2 and 1000 at 4, so sample 4 and about 1000x750. If the bounds could not
        // be read the sizes are -1, the loop does not run and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > COMPRESS_MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        // The time and the source name keep the files of separate calls apart; e.g. photo.png at
        // time 1000 becomes compressed_1000_photo.png.jpg.
        File out = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + "_"
                + new File(imagePath).getName() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            // compress returning false also yields null.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_JPEG_QUALITY, stream)
                    ? out.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, after compress is done with the bitmap.
            bitmap.recycle();
        }
    }
}
