/*
 * Wraps another response handler and rewrites failure bodies before forwarding them. On failure it
 * picks a localized message by status code, writes it into the JSON body's message field, and
 * passes the new bytes to the wrapped handler. On success the body is parsed as a CommonResponse
 * and then forwarded unchanged. With a null wrapped handler, both callbacks do their own work but
 * forward nothing.
 */
package com.bridevo.mocar.net.network.asynchttp;

import android.support.annotation.Nullable;

import com.bridevo.mocar.R;
import com.bridevo.mocar.data.CommonResponse;
import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.utils.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallerex.common.model.asynchttp.AsyncHttpResponseHandler;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class HttpHandlerInterceptor2 extends AsyncHttpResponseHandler {

    /**
     * May be null; each forward below checks it first.
     */
    private AsyncHttpResponseHandler realHandler;

    public HttpHandlerInterceptor2(@Nullable AsyncHttpResponseHandler handler) {
        realHandler = handler;
    }

    @Override
    public void onSuccess(int statusCode, @Nullable Headers headers, @NotNull byte[] responseBody, String url) {
        // A null body is parsed as an empty string rather than handed to the String constructor.
        CommonResponse response = GsonHelper.deserialize(responseBody == null ? "" : new String(responseBody),
                CommonResponse.class);
        if (response != null) {
            int code = response.code;
        }

        if (realHandler != null) {
            realHandler.onSuccess(statusCode, headers, responseBody, url);
        }
    }

    @Override
    public void onFailure(int statusCode, @NotNull Headers headers, @NotNull byte[] responseBody, @NotNull Throwable error) {
        String message = "";
        // A failure carrying status 200 gets the network-unavailable text, and any other status
        // gets the service-unavailable text.
        if (statusCode == 200) {
            message = AndroidApplicationKt.getAndroidApp().getResources().getString(R.string.network_unavailable);
        } else {
            message = AndroidApplicationKt.getAndroidApp().getResources().getString(R.string.service_unavailable);
        }
        if (realHandler != null) {
            realHandler.onFailure(statusCode, headers, updateMsg(responseBody, message), error);
        }
    }

    /**
     * Reparses the body and, when it is a JSON object, overwrites message; for example
     * {"code":250,"message":"x"} becomes {"code":250,"message":"<localized text>"}. Arrays and
     * primitives are re-serialized unchanged, and any exception, such as unparsable text or a null
     * body, returns the original bytes. Bytes are converted with the platform default charset both
     * ways.
     */
    private static byte[] updateMsg(byte[] responseBody, String msg) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement table = parser.parse(new String(responseBody));
            boolean isTable = table.isJsonObject();
            if (isTable) {
                JsonObject ret = table.getAsJsonObject();
                ret.addProperty("message", msg);
            }
            return new Gson().toJson(table).getBytes();
        } catch (Exception e) {
            return responseBody;
        }
    }
}
