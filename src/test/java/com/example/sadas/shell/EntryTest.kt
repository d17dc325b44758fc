package com.example.sadas.shell

import android.net.Uri
import cn.jpush.android.api.JPushInterface
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.putSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend

/** Job 4: deep links and push through SadaEntryActivity (`params` {type, values}); the push registration id. */
class EntryTest : ShellTest() {

    /**
     * Uri.encode percent-encodes the whole JSON, so its braces, quotes and colons reach the app as
     * the single value of the params query key.
     */
    private fun link(json: String) = "sada://entry?params=" + Uri.encode(json)

    @Test
    fun deepLinkOpensItsScreenOverMain() {
        // Agreed policy, chosen user info and an empty latest version together leave no startup
        // dialog over MainActivity while the links arrive.
        putSpValue("agree_privacy_policy_key", true)
        putSpValue("choose_user_info_display_key", true)
        Backend.latestVersion = ""
        start()
        host.command("open " + link("""{"type":"rank","values":{}}"""))
        assertTrue(host.log.toString(), host.log.any { it.startsWith("started SadaEntryActivity") })
        assertTrue(host.log.any { it.startsWith("started RankActivity") })
        host.command("back")
        // Uses a real album id from the backend catalog, so the detail screen has something to
        // load.
        val album = Backend.catalog.albums.first().id
        host.command("open " + link("""{"type":"mediaDetail","values":{"mediaId":"$album"}}"""))
        assertTrue(host.log.any { it.startsWith("started AudioBookDetailActivity") })
        host.command("back")
        host.command("open " + link("""{"type":"dailyShare","values":{"dailyShareId":"1"}}"""))
        // dailyShare opens no new screen: MainActivity gets a new intent and moves to page 4, the
        // home page in the default tab order.
        assertTrue(host.log.any { it == "MainActivity got a new intent" })
        assertEquals(4, mainPager.currentItem)
    }

    @Test
    fun pushRegistrationIdIsStoredOnceTheSdksStart() {
        start()
        // Tapping tvAgree on the privacy dialog is what starts the SDKs. After that, the stored id
        // must equal the one JPushInterface reports.
        host.command("tap tvAgree")
        assertEquals(JPushInterface.getRegistrationID(host.app), getSpValue("j_push_registration_id_key", ""))
    }
}
