/*
 * Uploads local picture files through MiscApi.uploadFiles2Tencent and reports the resulting URLs
 * to a callback. When the callback asks for compression, each file is first compressed to a
 * separate copy, and those copies are deleted once the request ends, whether it succeeds or fails.
 * A successful answer is parsed into PictureRespData and its URLs are paired by position with
 * caller keys, or with the file paths when no keys are given. uploadPicture wraps the single-file
 * case and reports one key and URL pair; createPhotoKey builds a hashed name for a picture.
 */
package com.bridevo.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bridevo.mocar.R;
import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.data.PictureRespData;
import com.bridevo.mocar.lib.core.android.AndroidResourcesKt;
import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.mocar.net.old_api.MiscApi;
import com.zallerex.common.model.asynchttp.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class CloudManager {

    private static CloudManager sInstance = new CloudManager();

    private CloudManager() {
    }

    public static CloudManager getInstance() {
        return sInstance;
    }

    public void uploadPicture(String filePath, final UploadPictureCallback callback) {
        // An empty path becomes a null list, which uploadPictures answers at once with
        // onSuccess(null), reported here as onSuccess(null, null).
        List<String> filePathList = TextUtils.isEmpty(filePath) ? null : Arrays.asList(filePath);
        uploadPictures(filePathList, new UploadPictureCallbackImpl() {
            @Override
            public void onSuccess(Map<String, String> maps) {
                if (maps == null) {
                    if (callback != null) {
                        callback.onSuccess(null, null);
                    }
                    return;
                }

                // only the first entry is reported
                for (Map.Entry<String, String> entry : maps.entrySet()) {
                    String key = entry.getKey();
                    String url = entry.getValue();
                    if (callback != null) {
                        callback.onSuccess(key, url);
                    }
                    break;
                }
            }

            @Override
            public void onFail(String errmsg) {
                if (callback != null) {
                    callback.onFail(errmsg);
                }
            }

            @Override
            public boolean isCompress() {
                // Compression happens only when an outer callback exists and asks for it.
                return callback != null && callback.isCompress();
            }
        });
    }

    static class UploadImageItem {
        public UploadImageItem(String filePath, String key, String token) {
            this.filePath = filePath;
            this.key = key;
            this.token = token;
        }

        public String filePath;
        public String key;
        public String token;
    }

    /**
     * Empty entries and files that no longer exist are skipped; the result of delete is not
     * checked.
     */
    void deleteFiles(List<String> files) {
        for (String filePath : files) {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void uploadFiles2Tencent(List<String> filePaths, @Nullable List<String> keys, final UploadPictureCallbackImpl callback) {

        List<String> paths = new ArrayList<>();
        // True only with a non-null callback, so the compression branch can call the callback
        // without a null check.
        final boolean compressed = callback != null && callback.isCompress();

        // A file that fails compression fails the whole upload, so every key keeps its own path.
        if (compressed) {
            for (String str : filePaths) {
                String tmp = Utility.compressImageData(AndroidApplicationKt.getAndroidApp(), str);
                if (tmp == null) {
                    // Copies already made for earlier files are removed before reporting the
                    // failure.
                    deleteFiles(paths);
                    callback.onFail(AndroidResourcesKt.string(R.string.zallerex_report_detail_upload_picture_fail));
                    return;
                }
                paths.add(tmp);
            }
        }

        // Without compression the original files are sent and never deleted.
        List<String> mbParams = compressed ? paths : filePaths;
        MiscApi.uploadFiles2Tencent(mbParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, @org.jetbrains.annotations.Nullable Headers headers, @NotNull String responseString, @NotNull Throwable throwable) {
                if (compressed) {
                    deleteFiles(paths);
                }
                if (callback != null) {
                    callback.onFail(AndroidResourcesKt.string(R.string.zallerex_report_detail_upload_picture_fail));
                }
            }

            @Override
            public void onSuccess(int statusCode, @org.jetbrains.annotations.Nullable Headers headers, @NotNull String responseString) {
                if (compressed) {
                    // Temporary copies are removed before parsing, so they are gone whatever the
                    // answer says.
                    deleteFiles(paths);
                }
                PictureRespData respData = GsonHelper.deserialize(responseString, PictureRespData.class);
                // Success needs a parsed answer with code 0 and at least one URL; anything else,
                // including unparsable text, is reported as a failure.
                if (respData != null && respData.code == 0 && respData.data != null && respData.data.fileUrls != null && respData.data.fileUrls.size() != 0) {
                    if (callback != null) {
                        int index = 0;
                        Map<String, String> map = new HashMap<>();
                        List<String> k = keys;
                        // Keys fall back to the file paths when none or an empty list were given.
                        if (k == null || k.isEmpty()) {
                            k = filePaths;
                        }
                        // URLs are matched to keys by position: keys [a, b] with URLs [u1, u2]
                        // give {a=u1, b=u2}; a repeated key keeps the later URL.
                        for (String url : respData.data.fileUrls) {
                            String key = k.get(index++);
                            map.put(key, url);
                        }
                        callback.onSuccess(map);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(AndroidResourcesKt.string(R.string.zallerex_report_detail_upload_picture_fail));
                    }
                }
            }
        });
    }

    public void uploadPictures(final List<String> filePaths, final UploadPictureCallbackImpl callback) {
        // A null or empty list reports onSuccess(null) without any request; the callback must be
        // non-null here.
        if (filePaths == null || filePaths.size() == 0) {
            callback.onSuccess(null);
            return;
        }
        uploadPictures(filePaths, null, callback);
    }

    public void uploadPictures(@NonNull final List<String> filePaths, @Nullable List<String> keys, UploadPictureCallbackImpl callback) {
        uploadFiles2Tencent(filePaths, keys, callback);
    }

    public static String createPhotoKey(String photoPath) {
        StringBuilder builder = new StringBuilder(32);
        // The user id, or an empty string when logged out, is joined with the current milliseconds
        // and the path, e.g. "42-1000-/a.jpg", then hashed with MD5.
        builder.append(ApiKt.getApi().login.loggedIn() ? ApiKt.getApi().login.get().toNullable().userId : "").append('-').append(System.currentTimeMillis()).append('-').append(photoPath);
        return MD5Util.md5(builder.toString());
    }


    public interface UploadPictureCallback {
        void onSuccess(String key, String url);

        void onFail(String errmsg);

        /**
         * Compression is on unless an implementation turns it off.
         */
        default boolean isCompress() {
            return true;
        }
    }

    public static abstract class UploadPictureCallbackImpl implements UploadPictureCallback {
        public abstract void onSuccess(Map<String, String> maps);

        /**
         * Made final and empty so subclasses receive results only through the map form.
         */
        @Override
        public final void onSuccess(String key, String url) {

        }
    }
}
