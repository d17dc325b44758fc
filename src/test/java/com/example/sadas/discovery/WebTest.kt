/*
 * Opens an agreement page straight through WebActivity.startActivity with a URL and a title. It
 * then checks the title bar text, the URL the web view was asked to load, and that the back button
 * finishes the activity.
 */
package com.example.sadas.discovery

import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.example.sadas.R
import com.example.sadas.ui.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/** Job 13: the web page of an agreement: title, the page loaded in the container, back leaves. */
class WebTest : DiscoveryTest() {

    private fun webView(activity: WebActivity): WebView {
        // Searches depth first: a WebView is returned as it is, a ViewGroup searches its children
        // in order and gives the first match, and any other view gives null. The !! below fails
        // the test when the container holds no WebView.
        fun find(v: android.view.View): WebView? = v as? WebView ?: (v as? android.view.ViewGroup)?.let { g ->
            (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull()
        }
        return find(activity.findViewById<FrameLayout>(R.id.flWebContainer))!!
    }

    @Test
    fun agreementPageLoadsWithItsTitleAndBackLeaves() {
        start()
        val url = "${Backend.baseUrl}/files/share/daily-401.html"
        val title = main.getString(R.string.user_service_policy_text)
        WebActivity.startActivity(main, url, title)
        host.settle()
        val activity = host.top as WebActivity
        assertEquals(title, activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so this must be
        // exactly the URL given above.
        assertEquals(url, shadowOf(webView(activity)).lastLoadedUrl)

        host.command("tap ivBack")
        assertTrue(host.log.toString(), host.log.any { it == "WebActivity finished" })
    }
}
