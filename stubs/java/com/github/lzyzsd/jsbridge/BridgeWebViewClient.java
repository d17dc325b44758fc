// Stand-in for JsBridge (com.github.lzyzsd.jsbridge): the client that claims the bridge's yy:// urls,
// which never navigate. The app registers no handlers, so bridge messages are only logged.
package com.github.lzyzsd.jsbridge;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("yy://")) {
            Log.i("JsBridge", "bridge message on " + webView.getUrl() + " (no handler registered): " + url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
