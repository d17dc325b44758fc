/*
 * Drives the main screen's tab bar and its overlays. It checks that each tab moves the pager, that
 * the centre listen button opens the player and leaves the mini player showing, and that the two
 * one-time guides show in turn and never come back. It then checks that the home tab turns into
 * go-top while the recommend feed is scrolled away. Shared state lives in store globals
 * (isRecommend, recommendScrollY) and on LiveEventBus.
 */
package com.example.sadas.shell

import android.view.View
import android.widget.TextView
import com.example.sadas.R
import com.example.sadas.entity.GuideInfo
import com.example.sadas.store.isRecommend
import com.example.sadas.store.recommendScrollY
import com.example.sadas.utils.putSpValue
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.backend.Backend

/** Job 3: tab bar, centre listen button, mini player, one-time guides, home tab turning into go-top. */
class MainTabsTest : ShellTest() {

    /**
     * JUnit runs ShellTest's resetServer before this method, so these settings land after
     * Backend.reset() and are not wiped. They keep the startup dialogs away.
     */
    @Before
    fun noDialogs() {
        putSpValue("agree_privacy_policy_key", true)
        putSpValue("choose_user_info_display_key", true)
        Backend.latestVersion = ""
    }

    @Test
    fun tabsSwitchPagesAndListenOpensThePlayerThenTheMiniPlayerShowsIt() {
        start()
        // The listen tab (pager index 2) is left out here, because tapping it opens PlayActivity
        // instead of turning the pager. It is tested below.
        for ((tab, page) in listOf(R.id.llUserTabContainer to 0, R.id.llDiscoverTabContainer to 1,
                R.id.llShortVideoTabContainer to 3, R.id.llHomeTabContainer to 4)) {
            main.findViewById<View>(tab).performClick()
            assertEquals(page, mainPager.currentItem)
            assertTrue(selected(tab))
        }
        host.command("tap clListenTabContainer")
        assertTrue(host.log.toString(), host.log.any { it.startsWith("started PlayActivity") })
        // Lets playback start before returning, so the mini player has a current item to show.
        host.waitFor(2000)
        host.command("back")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.clCurrentMediaContainer).visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.ivNormalPlay).visibility)
    }

    @Test
    fun guidesShowOnceAndHomeTurnsIntoGoTop() {
        start()
        host.waitFor(2000)
        // the home page's customer-service guide, then the recommend feed's discover guide
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.clCustomerServiceGuide).visibility)
        host.command("tap clCustomerServiceGuide")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.clDiscoverGuide).visibility)
        host.command("tap clDiscoverGuide")
        assertEquals(View.GONE, main.findViewById<View>(R.id.clGuideContainer).visibility)
        // Both guides have now been seen, so adding another guide must leave the container hidden.
        main.addGuideInfo(GuideInfo(0, 100, 100))
        assertEquals(View.GONE, main.findViewById<View>(R.id.clGuideContainer).visibility)

        // A recommend feed scrolled far down is what turns the home tab into go-top.
        isRecommend = true
        recommendScrollY = 100_000
        var toTop = false
        // Records whether the app posted the scroll-to-top event. observeForever needs no
        // lifecycle owner.
        LiveEventBus.get("RECOMMEND_SCROLL_TO_TOP", Boolean::class.javaObjectType).observeForever { toTop = true }
        host.command("tap llHomeTabContainer")
        // The first tap only relabels the home tab with go_top_text. The second tap, below, sends
        // RECOMMEND_SCROLL_TO_TOP.
        assertEquals(main.getString(R.string.go_top_text), main.findViewById<TextView>(R.id.tvHome).text.toString())
        host.command("tap llHomeTabContainer")
        assertTrue(toTop)
    }
}
