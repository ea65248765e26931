/*
 * Shows a full-screen, transparent dialog that hosts a WebView, with a loading indicator driven by
 * page events and progress. The constructor lays out the dialog and configures the WebView, and
 * calls the subclass's build() during that setup to obtain the Wormhole. Navigations to non-web
 * URLs are intercepted and handed to the deep-link helper, which receives a callback that forwards
 * URIs to that Wormhole. dispose() detaches and destroys the WebView when the dialog is finished
 * with.
 */
package com.bridevo.mocar.web;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridevo.mocar.R;
import com.bridevo.mocar.app.XinteActivity;
import com.bridevo.mocar.bridge.Wormhole;
import com.bridevo.mocar.linkdispatch.LinkDisposeHelperKt;
import com.bridevo.mocar.ui.LoadingPageView;
import com.bridevo.utils.Utility;

public abstract class WebViewDialog extends Dialog {

    protected WebView webView;
    protected Wormhole wormhole;
    protected LoadingPageView loadingToastView;
    protected XinteActivity xinteActivity;
    protected Handler handler = new Handler(Looper.getMainLooper());

    public WebViewDialog(@NonNull Context context) {
        this(context, R.style.BaseDialogStyle);
    }

    /**
     * The context must be a XinteActivity, or the cast throws ClassCastException. initView runs
     * here, so build() is called before any subclass field initializer or constructor body has
     * run, and implementations must not rely on their own instance state.
     */
    public WebViewDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        xinteActivity = (XinteActivity) context;
        initView();
    }

    private void initView(){
        // Clearing these two flags lets the dialog window take focus and show the soft keyboard,
        // so text fields in the page can be edited.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.pay_cashier_desk_layout);
        webView = findViewById(R.id.webview_container);
        loadingToastView = findViewById(R.id.loading_page_view);
        loadingToastView.setBackgroundColor(0);
        initWebView();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = .5f;
        getWindow().setAttributes(lp);
    }

    protected void initWebView() {
        wormhole = buildWormhole();
        // Scale 0 leaves the initial zoom to the WebView default; together with the wide viewport
        // and overview mode set below, this fits pages to the screen width.
        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Both the background color and the background drawable's alpha are zeroed, so whatever is
        // behind the dialog shows through until setIsOpaque is called.
        webView.setBackgroundColor(0);
        webView.getBackground().setAlpha(0);
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setSavePassword(false);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setUserAgentString(settings.getUserAgentString() + " Zallerex/1.0.0");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webView.getSettings().setTextZoom(100);
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Looks up the same view id as loadingToastView and keeps it in a final local so the
        // anonymous clients below can use it.
        final LoadingPageView loadingPageView = findViewById(R.id.loading_page_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingPageView.startLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingPageView.stopLoading();
            }

            // A URL whose scheme is neither http nor https is passed to dispatchDeeplink, and
            // returning true stops the WebView from loading it; web URLs keep the default
            // handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                if (!URLUtil.isNetworkUrl(url)) {
                    dispatchDeeplink(Uri.parse(url));
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            // Applies the same rule through the request-based callback used from API 24, so both
            // overloads must stay in step.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
                boolean result;
                if (!URLUtil.isNetworkUrl(request.getUrl().toString())) {
                    dispatchDeeplink(request.getUrl());
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, request);
                }
                return result;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The page load is cancelled through the handler passed to this dialog.
                WebviewSSLDialog.Companion.showDialog(getContext(), handler);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Hides the indicator when progress reaches 100, or at any lower value when no network
            // connection is reported.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (100 == newProgress) {
                    loadingPageView.stopLoading();
                } else if (!Utility.isNetworkConnected(getContext())) {
                    loadingPageView.stopLoading();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    /**
     * Hands the URI to the deep-link helper along with a callback that forwards a URI's string
     * form to the wormhole; the callback has to return a value, hence null.
     */
    private void dispatchDeeplink(Uri deepLinkUri) {
        LinkDisposeHelperKt.dispatchDeepLink(xinteActivity, deepLinkUri, uri -> {
            wormhole.dispatch(uri.toString());
            return null;
        });
    }

    /**
     * Chooses white when opaque and transparent otherwise, replacing the transparent default set
     * in initWebView.
     */
    public void setIsOpaque (boolean isOpaque) {
        webView.setBackgroundColor(isOpaque ? Color.WHITE: Color.TRANSPARENT);
    }

    private Wormhole buildWormhole() {
        return build();
    }

    protected abstract Wormhole build();


    /**
     * The WebView is removed from its parent before destroy(), as the platform requires. The field
     * is not cleared, so the WebView must not be used after this call.
     */
    public void dispose() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
