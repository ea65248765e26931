/*
 * Sends two legacy requests through RestClient using relative paths from ApiService.Interface:
 * saving a commonly used address, and uploading local files as a multipart form. The address call
 * wraps the caller's handler in HttpHandlerInterceptor, so whatever HACK produces receives the
 * result. The upload call passes the caller's handler straight to RestClient.
 */
package com.bridevo.mocar.net.old_api;

import android.content.Context;

import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.mocar.net.common.ApiService;
import com.bridevo.mocar.net.network.restClient.HttpHandlerInterceptor;
import com.bridevo.mocar.net.network.restClient.RestClient;
import com.bridevo.mocar.net.network.restClient.SortRequestParams;
import com.zallerex.common.model.asynchttp.AsyncHttpResponseHandler;
import com.zallerex.common.model.asynchttp.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Apis without category
 */
public class MiscApi {


    public static void updateCommonlyAddress(String addr_tag, String addressDetail, int addressType, double latitude, double longitude,
        AsyncHttpResponseHandler responseHandler) {
        SortRequestParams params = new SortRequestParams();

        Context context = AndroidApplicationKt.getAndroidApp();
        // userid is added only while someone is logged in; otherwise the address is posted without
        // it.
        if (ApiKt.getApi().login.loggedIn()) {
            params.put("userid", ApiKt.getApi().login.get().toNullable().userId);
        }
        params.put("title", addr_tag);
        params.put("content", addressDetail);
        params.put("position", addressType);
        params.put("lat", latitude);
        params.put("lng", longitude);

        RestClient.post(ApiService.Interface.SUBMIT_ADDRESS, params, new HttpHandlerInterceptor(responseHandler));
    }

    public static void uploadFiles2Tencent(List<String> filesPath, TextHttpResponseHandler responseHandler) {
        File[] files = null;
        List<File> fileList = new ArrayList<>();
        // Paths whose file does not exist are skipped, so only existing files are uploaded; for
        // example, three paths with one missing send two files.
        for (String filePath : filesPath) {
            File file = new File(filePath);
            if (!file.exists()) continue;
            fileList.add(file);
        }
        // If no file is left, no request is made and the handler gets onFailure with status 0 and
        // a fixed message.
        if (fileList.size() == 0) {
            if (responseHandler != null) {
                responseHandler.onFailure(0, null, "image path not exist", null);
            }
        } else {
            files = new File[fileList.size()];
            fileList.toArray(files);
            // A null context means the request is not tied to any lifecycle.
            RestClient.postFilesMultipart(null, ApiService.Interface.UPLOAD_FILES_TO_TENCENT_CLOUD_URL,
                    "files", files, responseHandler);
        }
    }
}
