/*
 * Hosts a web page whose URL and header title arrive as extras; the header switches to the page's
 * own title once one is reported. initView wraps a jsbridge BridgeWebView in AgentWeb inside
 * flWebContainer. The custom WebViewClient lets the bridge client claim URLs first and forwards
 * page-finished events to it, so bridge messages keep working while AgentWeb drives loading. Both
 * the back icon and system back go through onBackPressed, which walks web history before leaving.
 * It uses agentWeb, which is assigned only in initView.
 */
package com.example.sadas.ui.web

import android.content.Context
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.singleClick
import com.example.sadas.view.SadaTextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient

/**
 * 类功能：web 页
 */
class WebActivity : BaseVmActivity<BaseViewModel>() {

    //入参参数
    companion object {
        private const val URL_KEY = "url_key"
        private const val URL_TITLE_KEY = "url_title_key"
        /**
         * Both strings are stored unchecked; the title shows immediately, and the URL is passed to
         * go() in initView.
         */
        fun startActivity(context: Context?, url: String, urlTitle: String) {
            context?.let {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra(URL_KEY, url)
                intent.putExtra(URL_TITLE_KEY, urlTitle)
                it.startActivity(intent)
            }
        }
    }

    /**
     * lateinit, so reading it before initView assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var agentWeb: AgentWeb
    /**
     * A single instance serves as both AgentWeb's WebView and the bridge client's target, so both
     * act on the same view.
     */
    private lateinit var jsBridgeWebView: BridgeWebView


    override fun layoutRes(): Int {
        return R.layout.activity_web
    }

    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }


    /**
     * Builds everything and starts loading in one chain ending in go(); agentWeb is assigned only
     * after the whole chain returns.
     */
    override fun initView() {
        //设置页面标题
        findViewById<SadaTextView>(R.id.tvTitle).text = intent.getStringExtra(URL_TITLE_KEY)
        //设置 web 视图客户端
        val webViewClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Titles containing "http" are ignored, so a title such as a bare URL keeps the
                // header text from the extra.
                if (title != null && !title.contains("http")) {
                    findViewById<SadaTextView>(R.id.tvTitle).text = title
                }
            }
        }
        //切换状态栏字体颜色为黑色
        changeStatusBarDarkMode(true)
        //本地化一个支持 js 回调消息的 web 视图
        jsBridgeWebView = BridgeWebView(this)
        //初始化一个 web 解析框架
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<FrameLayout>(R.id.flWebContainer),
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator(-1, 2)
            .setWebChromeClient(webViewClient)
            .setWebViewClient(object : WebViewClient() {
                // This initializer runs when the anonymous client is built inside the chain, so
                // jsBridgeWebView must already be assigned above it.
                private val jsBridgeWebViewClient = BridgeWebViewClient(jsBridgeWebView)

                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // The bridge client gets the first chance; only URLs it does not claim fall
                    // through to AgentWeb's normal handling.
                    return if (jsBridgeWebViewClient.shouldOverrideUrlLoading(view, url)) true
                    else super.shouldOverrideUrlLoading(view, url)
                }

                // This is the newer overload taking a WebResourceRequest; the URL is converted to
                // a string because the bridge client takes only that form.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest
                ): Boolean {
                    return if (jsBridgeWebViewClient.shouldOverrideUrlLoading(
                            view,
                            request.url.toString()
                        )
                    ) {
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, request)
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Called after AgentWeb's own handling, so the bridge client sees every
                    // finished load.
                    jsBridgeWebViewClient.onPageFinished(view, url)
                }
            })
            .setWebView(jsBridgeWebView)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setAgentWebWebSettings(object : AbsAgentWebSettings() {
                // Left empty, so no extra support is bound to agentWeb here.
                override fun bindAgentWebSupport(agentWeb: AgentWeb?) {
                }
            })
            .createAgentWeb()
            .ready()
            .go(intent.getStringExtra(URL_KEY))
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).singleClick {
            // Routed through onBackPressed so the icon steps back through web history just as the
            // system key does.
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // The activity closes only when agentWeb.back() reports that it did not handle the press.
        if (!agentWeb.back()) {
            super.onBackPressed()
        }
    }
}
