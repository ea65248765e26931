/*
 * Runs an HTTP GET on a new background thread and reports the outcome through a two-method
 * callback: the whole response body as one string on success, or an error category on failure. get
 * parses the URL, opens the connection and reads a 200 response with handleInputStream. Any other
 * status, an unparsable URL or an empty body is reported as INNER_ERROR, and I/O failures become
 * NETWORK_ERROR. Both callback methods run on that worker thread, not on the main thread.
 */
package com.bridevo.mocar.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import java.net.HttpURLConnection;

public class AsyncHttpsClient {
    public abstract static class ProtoResultCallback {
        public abstract void onSuccess(String result);
        public abstract void onFailed(HttpStateError error);
    }
    public enum HttpStateError {
        NO_ERROR,
        NETWORK_ERROR,
        INNER_ERROR,
        REQUEST_ERROR,
        SERVER_ERROR
    }

    /**
     * Returns at once, and each call starts its own thread, so concurrent requests may complete in
     * any order. Each request ends in exactly one call to onSuccess or onFailed.
     */
    public void get(final String uri, final ProtoResultCallback callback) {
        new Thread() {
            public void run() {
                URL url;
                try {
                    url = new URL(uri);
                } catch (MalformedURLException e) {
                    callback.onFailed(HttpStateError.INNER_ERROR);
                    return;
                }
                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(15 * 1000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    // Only 200 counts as success; any other code, including another 2xx such as
                    // 204, is reported as INNER_ERROR.
                    if (connection.getResponseCode() == 200) {
                        in = connection.getInputStream();
                        String result = handleInputStream(in);
                        if (!TextUtils.isEmpty(result)) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(HttpStateError.INNER_ERROR);
                        }
                    } else {
                        callback.onFailed(HttpStateError.INNER_ERROR);
                    }
                } catch (IOException e) {
                    callback.onFailed(HttpStateError.NETWORK_ERROR);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {}
                    }
                }
            }
        }.start();
    }
    /**
     * Joins all lines into one string with the line breaks dropped, so a body of "a\nb" yields
     * "ab". A null stream or any exception while reading yields "", which get then reports as
     * INNER_ERROR.
     */
    private static String handleInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer total = new StringBuffer();
        String line = "";
        try {
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (r != null) {
                try {
                    r.close();
                }catch (IOException e){ }
            }
        }
        return total.toString();
    }
}
