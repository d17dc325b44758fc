/*
 * Walks MainActivity's startup dialogs in the order the app shows them: privacy policy,
 * notification prompt, update, user info, teenager prompt, insert screen. Each test sets
 * preferences and backend settings before start() to decide which dialogs apply, then answers each
 * dialog by tapping it. restart() keeps shared preferences, so a later start sees what an earlier
 * one stored. That is how the once-only rules and the daily insert-screen limit are checked.
 */
package com.example.sadas.shell

import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.example.sadas.R
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.putSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/** Job 2: the startup dialog chain on MainActivity, in its order, with each dialog's skip rule and limits. */
class StartupChainTest : ShellTest() {

    /**
     * With nothing stored and the catalog's defaults, the chain shows privacy, then update, then
     * user info, and then nothing.
     */
    @Test
    fun firstLaunchRunsTheChainInOrder() {
        start()
        assertDialog("PrivacyPolicyAgreeDialogFragment")
        host.command("tap tvAgree")
        assertTrue(getSpValue("agree_privacy_policy_key", false))
        // Agreeing starts the SDKs, which sets advIsStartSuccess.
        assertEquals(true, advIsStartSuccess.value)
        // notifications are on: no prompt; a newer version is on the server
        assertDialog("UpdateDialogFragment")
        // The update dialog shows the server's latestVersion with a "v" in front.
        assertEquals("v" + Backend.latestVersion, host.find("tvNewVersion").let { (it as TextView).text.toString() })
        host.command("tap tvUpdate")
        host.waitFor(3000)
        assertTrue(host.log.toString(), host.log.any { "application/vnd.android.package-archive" in it })
        host.command("tap tvRefuse")
        assertDialog("ChooseUserInfoDialogFragment")
        // Save stays disabled until both a gender and an age range are picked.
        assertFalse(host.find("tvSave").isEnabled)
        host.command("tap llMaleContainer")
        host.command("tap tvBetween18And30")
        host.command("tap tvSave")
        // The backend's sys/deviceAge keeps one (age text, gender) pair per deviceId. Male arrives
        // as gender 1.
        assertEquals(main.getString(R.string.between_18_and_30_text) to 1, Backend.deviceInfo.values.single())
        // module on: no teenager prompt; the very first check shows no insert screen
        assertDialog(null)
        // The first run clears is_first_open_app, so later starts may show the insert screen.
        assertFalse(getSpValue("is_first_open_app", true))
    }

    @Test
    fun disagreeLeavesTheSdksOffAndTheChainGoesOn() {
        // Disagreeing stores nothing, starts no SDK and saves no push id, yet the chain still goes
        // on to the update dialog. The restart then asks for the policy again.
        start()
        host.command("tap tvDisagree")
        assertFalse(getSpValue("agree_privacy_policy_key", false))
        assertEquals(false, advIsStartSuccess.value)
        assertEquals("", getSpValue("j_push_registration_id_key", ""))
        assertDialog("UpdateDialogFragment")
        restart()
        assertDialog("PrivacyPolicyAgreeDialogFragment")
    }

    @Test
    fun notificationPromptOnlyWhenNotificationsAreOff() {
        putSpValue("agree_privacy_policy_key", true)
        // Robolectric's shadow turns notifications off for the app, which is the only case that
        // brings up the prompt.
        shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        start()
        assertDialog("OpenNotificationNoticeDialogFragment")
        host.command("tap tvGotoOpen")
        // tvGotoOpen sends the app-notification settings intent, and then the chain moves on to
        // the update check.
        assertTrue(host.log.any { "APP_NOTIFICATION_SETTINGS" in it })
        assertDialog("UpdateDialogFragment")
    }

    @Test
    fun userInfoOnceTeenagerPromptWhenModuleOffNoUpdateWhenCurrent() {
        putSpValue("agree_privacy_policy_key", true)
        putSpValue("choose_user_info_display_key", true)
        // An empty latestVersion means no update dialog, and regionFlag false turns the module
        // off. That is what brings up the teenager prompt.
        Backend.latestVersion = ""
        Backend.regionFlag = false
        start()
        assertDialog("TeenagersModelDialogFragment")
        host.command("tap tvIKnow")
        // module off: no insert screen
        assertDialog(null)
    }

    @Test
    fun insertScreenActsByTypeAndKeepsToTheDailyLimit() {
        putSpValue("agree_privacy_policy_key", true)
        putSpValue("choose_user_info_display_key", true)
        putSpValue("is_first_open_app", false)
        Backend.latestVersion = ""
        start()
        assertDialog("InsertScreenDialogFragment")
        // The backend picks today's popup as days since the epoch modulo the number of popups. The
        // test computes the same index, so it knows the target. The user here is a guest, so no
        // popup is filtered out for membership.
        val popup = Backend.catalog.popups[(System.currentTimeMillis() / 86_400_000L % Backend.catalog.popups.size).toInt()]
        host.command("tap ivCover")
        val target = mapOf(1 to "PlayActivity", 2 to "ShortVideoDetailActivity", 3 to "ReadActivity", 4 to "VipActivity",
            5 to "LoginActivity")[popup.get("targetType").asInt]
        assertTrue(host.log.toString(), host.log.any { it.startsWith("started $target") })
        restart()
        assertDialog("InsertScreenDialogFragment")
        host.command("tap ivClose")
        assertDialog(null)
        // popupTime 2 a day: the third start shows none
        restart()
        assertDialog(null)
        // Two shows were counted, and the third start stayed within the limit.
        assertEquals(2, getSpValue<Int>("show_sada_self_adv_times", 0))
    }
}
