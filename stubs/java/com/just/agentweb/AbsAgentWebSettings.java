// Stand-in for AgentWeb (com.just.agentweb): the WebSettings AgentWeb applies to its WebView.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings {
    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    /**
     * Sets only these few options; AgentWeb's own settings also choose a cache mode, among others.
     */
    void toSetting(WebView webView, AgentWeb agentWeb) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        bindAgentWebSupport(agentWeb);
    }
}
