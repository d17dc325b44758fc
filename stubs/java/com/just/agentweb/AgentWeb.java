// Stand-in for AgentWeb (com.just.agentweb): AgentWeb, a WebView placed in the given parent with the
// given clients, settings and a thin progress bar on top; go(url) loads, back() walks history.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final WebView webView;

    /**
     * Everything is built and attached right here, and ready() just returns this; in AgentWeb,
     * createAgentWeb() returns a PreAgentWeb whose ready() does the setup.
     */
    private AgentWeb(Builder builder) {
        Activity activity = builder.activity;
        webView = builder.webView != null ? builder.webView : new WebView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View indicator = null;
        if (builder.indicatorHeightDp > 0) {
            indicator = new View(activity);
            indicator.setBackgroundColor(builder.indicatorColor == -1 ? Color.parseColor("#1aad19") : builder.indicatorColor);
            int height = (int) (builder.indicatorHeightDp * activity.getResources().getDisplayMetrics().density + 0.5f);
            frame.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
            indicator.setVisibility(View.GONE);
        }
        WebChromeClient chromeClient = builder.chromeClient != null ? builder.chromeClient : new WebChromeClient();
        chromeClient.indicator = indicator;
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(builder.viewClient != null ? builder.viewClient : new WebViewClient());
        (builder.settings != null ? builder.settings : new AbsAgentWebSettings() {
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
            }
        }).toSetting(webView, this);
        if (builder.parent != null) builder.parent.addView(frame, builder.layoutParams);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(new Builder(activity));
    }

    public WebView getWebView() {
        return webView;
    }

    /** Ready to load: returned by createAgentWeb().ready(). */
    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        if (url != null) webView.loadUrl(url);
        return this;
    }

    /** Goes back in the page history; false when there is none. */
    public boolean back() {
        // Walks only the WebView's page history; AgentWeb's back() first leaves a full-screen
        // video when one is showing.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    static final class Builder {
        final Activity activity;
        ViewGroup parent;
        ViewGroup.LayoutParams layoutParams;
        int indicatorColor = -1;
        int indicatorHeightDp;
        WebChromeClient chromeClient;
        WebViewClient viewClient;
        WebView webView;
        AbsAgentWebSettings settings;
        SecurityType securityType = SecurityType.DEFAULT_CHECK;

        Builder(Activity activity) {
            this.activity = activity;
        }
    }

    public static final class AgentBuilder {
        private final Builder builder;

        AgentBuilder(Builder builder) {
            this.builder = builder;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            builder.parent = parent;
            builder.layoutParams = lp;
            return new IndicatorBuilder(builder);
        }
    }

    public static final class IndicatorBuilder {
        private final Builder builder;

        IndicatorBuilder(Builder builder) {
            this.builder = builder;
        }

        /** color -1 takes the default colour; height in dp. */
        public CommonBuilder useDefaultIndicator(int color, int height) {
            builder.indicatorColor = color;
            builder.indicatorHeightDp = height;
            return new CommonBuilder(builder);
        }

        public CommonBuilder closeIndicator() {
            return new CommonBuilder(builder);
        }
    }

    public static final class CommonBuilder {
        private final Builder builder;

        CommonBuilder(Builder builder) {
            this.builder = builder;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            builder.chromeClient = client;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            builder.viewClient = client;
            return this;
        }

        public CommonBuilder setWebView(WebView webView) {
            builder.webView = webView;
            return this;
        }

        /** Kept: no JavaScript interfaces are added, so there is nothing more to check. */
        public CommonBuilder setSecurityType(SecurityType type) {
            builder.securityType = type;
            return this;
        }

        public CommonBuilder setAgentWebWebSettings(AbsAgentWebSettings settings) {
            builder.settings = settings;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(builder);
        }
    }
}
