/*
 * Shows a web page in a dialog and connects it to native code through a Wormhole bridge.
 * showEvaluate opens the dialog and loads the URL. build routes the named bridge points to this
 * dialog. call returns results to the page's JavaScript. The page can close the dialog through the
 * registered "close" handler or through a "close" point delivered to callBack.
 */
package com.bridevo.mocar.mocar.ui.evaluate;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bridevo.mocar.bridge.Wormhole;
import com.bridevo.mocar.bridge.callback.PortalCallback;
import com.bridevo.mocar.bridge.callback.WormHoleCallback;
import com.bridevo.mocar.bridge.input.PortalOutput;
import com.bridevo.mocar.bridge.porthandler.PortalHandler;
import com.bridevo.mocar.web.WebCallback;
import com.bridevo.mocar.web.WebViewDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EvaluateDialog extends WebViewDialog implements WebCallback, WormHoleCallback {


    public EvaluateDialog(@NonNull Context context) {
        super(context);
    }

    public EvaluateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    public void showEvaluate(String evaluateUrl) {
        show();
        webView.loadUrl(evaluateUrl);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void callBack(String point, PortalCallback portalCallback, Object obj) {
        // Only the "close" point has an effect. Every other point name falls through the switch
        // and is ignored.
        switch (point) {
            case "close":
                dismiss();
                break;
        }
    }

    @Override
    protected Wormhole build() {
        // This dialog is both the bridge callback and the receiver for each handled point.
        Wormhole wormhole = new Wormhole.Builder()
                .withCallback(this)
                .handle(xinteActivity, "env.user", this)
                .handle(xinteActivity, "env.location", this)
                .handle(xinteActivity, "env.platform", this)
                .handle(xinteActivity, "env.all", this)
                .handle(xinteActivity, "response", this)
                .build();
        // This handler ignores its data and returns no callback. Invoking "close" only dismisses
        // the dialog.
        wormhole.register("close", new PortalHandler() {
            @Override
            public void handle(@Nullable String data, @Nullable PortalCallback callback) {
                dismiss();
            }

            @Nullable
            @Override
            public PortalCallback getCallback() {
                return null;
            }
        });
        return wormhole;
    }

    @Override
    public void call(@NotNull final String callback, @NotNull final PortalOutput output) {
        // Posting to the WebView queues the load on its UI thread, so call may come from any
        // thread. For callback "7", the page runs window.xinteCallbacks[7](...) with the encoded
        // output as its argument. The callback string is inserted unquoted.
        webView.post(() -> webView.loadUrl(String.format("javascript:window.xinteCallbacks[%s](%s)", callback, wormhole.getTransformer().encode(output))));
    }

}
