/*
 * Shows a dialog whose web view loads a payment page and reports the method the user picks to a
 * listener. Each show variant opens the dialog and loads a URL from WebPage with the order, fee
 * and the pay sources from ChannelPayUtil. build connects the page to the bridge: environment
 * queries, "pay" and "close" are routed here, and replies go back as JavaScript calls. The
 * listener must be set before the page sends "pay", because each path calls it at most once and
 * then clears it.
 */
package com.bridevo.mocar.pay;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bridevo.mocar.bridge.Wormhole;
import com.bridevo.mocar.bridge.callback.PortalCallback;
import com.bridevo.mocar.bridge.input.PayInput;
import com.bridevo.mocar.bridge.porthandler.PortalHandler;
import com.bridevo.mocar.pay.channel.ChannelPayUtil;
import com.bridevo.mocar.web.WebCallback;
import com.bridevo.mocar.web.WebPage;
import com.bridevo.mocar.web.WebViewDialog;

import org.jetbrains.annotations.Nullable;

public class PayCashierDesk extends WebViewDialog implements WebCallback {

    private PayInput payInput;
    /**
     * Every path that calls this listener sets it to null afterwards, so a later dismiss does not
     * fire onCancel a second time.
     */
    private OnPayMothedSelectListener payMothedSelectListener;

    public PayCashierDesk(@NonNull Context context) {
        super(context);
    }

    public PayCashierDesk(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void show(String orderType, String orderId, int payFee) {
        show();
        // The int fee is passed through unchanged, while the two Mocar variants below scale a
        // double fee by 100.
        webView.loadUrl(WebPage.INSTANCE.h5PayUrl(orderId, payFee, ChannelPayUtil.getSupportPaySource(), orderType));
    }

    public void showMocarVer(String orderType, String orderId, double payFee) {
        show();
        // Rounding instead of casting keeps floating-point error from losing a unit. 19.99 * 100
        // is 1998.9999999999998 as a double, which a cast would cut to 1998, but Math.round gives
        // 1999.
        int fee = (int) Math.round(payFee * 100);
        webView.loadUrl(WebPage.INSTANCE.mocarPayUrl(orderId, fee, ChannelPayUtil.getSupportPaySource(), orderType));
    }

    public void showMocarVerDeposit(String orderType, String orderId, double payFee) {
        show();
        int fee = (int) Math.round(payFee * 100);
        webView.loadUrl(WebPage.INSTANCE.mocarPayDepositeUrl(orderId, fee, ChannelPayUtil.getSupportPaySource(), orderType));
    }

    @Override
    public void dismiss() {
        if (payMothedSelectListener != null) {
            payMothedSelectListener.onCancel();
            payMothedSelectListener = null;
        }
        super.dismiss();
    }

    @Override
    protected Wormhole build() {
        Wormhole payWormhole = new Wormhole.Builder()
                .withCallback((callbackName, output) -> {
                    if (webView != null) {
                        // post keeps loadUrl on the web view's own thread, because the bridge
                        // callback may run on a different one. The reply reaches the page as
                        // window.xinteCallbacks[callbackName] called with the transformer-encoded
                        // output.
                        webView.post(() -> webView.loadUrl(String.format("javascript:window.xinteCallbacks[%s](%s)", callbackName, wormhole.getTransformer().encode(output))));
                    }
                })
                .handle(xinteActivity, "env.user", this)
                .handle(xinteActivity, "env.location", this)
                .handle(xinteActivity, "env.platform", this)
                .handle(xinteActivity, "env.all", this)
                .handle(xinteActivity, "pay", this)
                .build();
        payWormhole.register("close", new PortalHandler() {
            @Override
            public void handle(@Nullable String data, @Nullable PortalCallback callback) {
                PayCashierDesk.this.dismiss();
            }

            @Nullable
            @Override
            public PortalCallback getCallback() {
                return null;
            }
        });

        return payWormhole;
    }

    @Override
    public void callBack(String schemes, PortalCallback callback, Object input) {
        switch (schemes) {
            case "close":
                dismiss();
                break;
            case "pay":
                payInput = (PayInput) input;
                // The listener is cleared before dismiss runs, so a chosen method is not also
                // reported as a cancel. The runnable reads payInput when it runs, so it sees the
                // latest "pay" input.
                handler.post(() -> {
                    if (payMothedSelectListener != null) {
                        // -1 means the user left the cashier without choosing a method
                        if (payInput.getPaySource() == -1) {
                            payMothedSelectListener.onCancel();
                        } else {
                            payMothedSelectListener.onPayMothedSelect(payInput.getPaySource());
                        }
                        payMothedSelectListener = null;
                    }
                    dismiss();
                });
                break;
        }
    }

    public void setPayMothedSelectListener(OnPayMothedSelectListener listener) {
        this.payMothedSelectListener = listener;
    }

    public interface OnPayMothedSelectListener {
        void onPayMothedSelect(int paySource);

        void onCancel();
    }
}
