/*
 * Sends the app to the background and brings it back, checking that the splash ad shows over the
 * app only once the app has been away long enough. The test first lets the cold-start ad finish,
 * then clears the log so that only the warm-start entries count.
 */
package com.example.sadas.shell

import com.example.sadas.SadaApplication
import com.example.sadas.main.MainActivity
import com.example.sadas.utils.putSpValue
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend

/** Job 5: back from the background after the configured time, the splash ad shows over the app. */
class WarmStartTest : ShellTest() {

    @Test
    fun splashAdAfterTheConfiguredTimeOnly() {
        putSpValue("agree_privacy_policy_key", true)
        putSpValue("choose_user_info_display_key", true)
        Backend.latestVersion = ""
        SadaApplication.getApplication().initThirdPartySdkWhenAgreePolicy()
        start()
        host.waitFor(6000)
        val main = host.top as MainActivity
        // The cold start's SplashActivity and AdvActivity entries would otherwise match the checks
        // below.
        host.log.clear()
        host.command("back")
        assertTrue(host.log.contains("the app went to the background"))
        // Ten seconds away is under the threshold, so coming back must not start SplashActivity.
        host.command("wait 10")
        host.command("screen")
        assertFalse(host.log.toString(), host.log.any { "SplashActivity" in it })
        host.command("back")
        // 301 seconds away is past the threshold, so the splash starts with
        // isApplicationStart=true.
        host.command("wait 301")
        host.command("screen")
        assertTrue(host.log.toString(), host.log.any { it.startsWith("started SplashActivity") && "isApplicationStart=true" in it })
        host.waitFor(6000)
        assertTrue(host.log.toString(), host.log.any { it.startsWith("started AdvActivity") })
        // The ad returns to the same MainActivity instance instead of a new one.
        assertSame(main, host.top)
    }
}
