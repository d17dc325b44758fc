/*
 * Starts the app and checks the home screen's five pages with their tab titles, and that the pager
 * opens on page 3, the recommend page. It also checks that the title background pager is scrolled
 * to match that page. A tap on tab 0 must move to the discover page, select that tab and set its
 * title to 19 sp. The customer service button must then show the please-install toast.
 */
package com.example.sadas.discovery

import android.widget.TextView
import com.example.sadas.R
import com.example.sadas.a_novel.ui.NovelFragment
import com.example.sadas.a_short_video.ui.ShortVideoFragment
import com.example.sadas.ui.daily_share.DailyShareFragment
import com.example.sadas.ui.found.FoundFragment
import com.example.sadas.ui.recommend.RecommendFragment
import com.ogaclejapan.smarttablayout.SmartTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 6: home page tabs with the background pager, and customer service. */
class HomeTest : DiscoveryTest() {

    @Test
    fun tabsSwitchPagesAndCustomerServiceNeedsWechat() {
        start()
        assertEquals(listOf(FoundFragment::class.java, NovelFragment::class.java, ShortVideoFragment::class.java,
            RecommendFragment::class.java, DailyShareFragment::class.java), (0 until 5).map { homePage(it).javaClass })
        assertEquals(3, homePager.currentItem)
        val tabs = main.findViewById<SmartTabLayout>(R.id.stlTab)
        assertEquals(listOf(R.string.discover_text, R.string.book_text, R.string.short_video_text, R.string.sound_book_text,
            R.string.daily_share_text).map { main.getString(it) },
            (0 until 5).map { tabs.getTabAt(it).findViewById<TextView>(R.id.tvTab).text.toString() })

        // the background pager scrolled along to the recommend page
        val bg = main.findViewById<android.view.View>(R.id.vpTitleBg)
        // The background moves one view width per page, so page 3 puts scrollX at three widths.
        assertEquals(3 * bg.width, bg.scrollX)

        tabs.getTabAt(0).performClick()
        host.settle()
        assertEquals(0, homePager.currentItem)
        assertTrue(tabs.getTabAt(0).isSelected)
        // Dividing the pixel text size by scaledDensity gives sp, so the selected tab title must
        // be 19 sp.
        assertEquals(19f, tabs.getTabAt(0).findViewById<TextView>(R.id.tvTab).textSize / main.resources.displayMetrics.scaledDensity)

        host.command("tap ivCustomerService")
        // The toast text is read from the string resource, so the check holds in any language the
        // device uses.
        assertEquals(main.getString(R.string.please_install_wechat_text), toast())
    }
}
