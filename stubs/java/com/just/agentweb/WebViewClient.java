// Stand-in for AgentWeb (com.just.agentweb): the web view client AgentWeb puts on its WebView.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
