/*
 * Requests a signed payment order for a ticket through the HttpRequest pipeline. It builds an
 * HTTPS request from the application context, adds ticketId and channelType, sets the path, and
 * hands the request and the callback to HttpRequestProxy.
 */
package com.bridevo.mocar.net.old_api;

import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.mocar.net.network.restClient.HttpRequest;
import com.bridevo.mocar.net.network.restClient.HttpRequestManager;
import com.bridevo.mocar.net.network.restClient.HttpRequestProxy;
import com.bridevo.mocar.net.network.restClient.HttpStringResponseHandler;

@Deprecated
public class PayApi {
    private PayApi() {
    }

    public static void getPayOrder(String ticketId, int channelType, HttpStringResponseHandler httpResponseHandler) {
        HttpRequest httpRequest = HttpRequestManager.getHttpsRequest(AndroidApplicationKt.getAndroidApp());
        httpRequest.addParameter("ticketId", ticketId);
        httpRequest.addParameter("channelType", channelType);
        // The path is set as written, without going through ApiService.resolve as the UserApi
        // calls do.
        httpRequest.setUrl("/api/v2/payment/signTicket.do");
        HttpRequestProxy.doHttpRequest(httpRequest, true, httpResponseHandler);
    }
}
