/*
 * Opens the fifth home page, the daily share pager, and exercises the card shown on it through
 * taps sent to host. page, cards and card are getters, so every use looks them up again. card is
 * the view of the first resumed DailyShareItemFragment, which is why openDailyShare waits for
 * three pages and a resumed item. The main test goes from a guest like to login, like, playback,
 * the share dialog and opening the album. The second test checks that a second like tap takes the
 * like back and lowers the count again.
 */
package com.example.sadas.discovery

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.example.sadas.R
import com.example.sadas.dialog.DailyShareDialogFragment
import com.example.sadas.ui.daily_share.DailyShareFragment
import com.example.sadas.ui.daily_share.DailyShareItemFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend

/** Job 12: daily share: cards, play the clip, like (login), share card with QR code, open the album. */
class DailyShareTest : DiscoveryTest() {

    private val page get() = homePage(4) as DailyShareFragment
    private val cards get() = page.requireView().findViewById<ViewPager>(R.id.vpDailyShareContent)
    /**
     * More than one item fragment can be attached at once, so the resumed one is taken as the card
     * on screen.
     */
    private val card: View get() = page.childFragmentManager.fragments.filterIsInstance<DailyShareItemFragment>()
        .first { it.isResumed }.requireView()

    private fun openDailyShare() {
        // Passing false switches pages without a scroll animation, so the wait below covers only
        // loading.
        homePager.setCurrentItem(4, false)
        waitUntil { cards.adapter?.count == 3 && page.childFragmentManager.fragments.any { it is DailyShareItemFragment && it.isResumed } }
    }

    private fun text(id: Int) = card.findViewById<TextView>(id).text.toString()

    @Test
    fun cardsPlayLikeShareAndOpenTheAlbum() {
        start()
        openDailyShare()
        assertEquals("夜深了，故事才刚刚开始。", text(R.id.tvDailyShareContent))
        assertEquals("2024", text(R.id.tvYear))
        assertEquals("15", text(R.id.tvLikeCount))

        // a guest is sent to log in
        host.tap("llLikeContainer")
        host.settle()
        assertTrue(host.log.toString(), started("LoginActivity"))
        // Leaves the login screen before logging in through the API, which avoids driving the
        // login UI.
        host.command("back")

        val me = login()
        host.tap("llLikeContainer")
        // The count is polled because the like answer arrives from the network.
        waitUntil { text(R.id.tvLikeCount) == "16" }
        assertTrue(card.findViewById<ImageView>(R.id.ivLikeState).isSelected)
        // Backend keys likes as "share:" plus the item id; 401 is the first card's id.
        assertTrue(Backend.likes["share:401"]!!.contains(me))

        // play the clip: the button shows playing and the progress ring appears
        host.tap("ivPlayState")
        waitUntil { card.findViewById<ImageView>(R.id.ivPlayState).isSelected }
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.cpvProgress).visibility)
        // Lets 600 ms of playback pass before the second tap stops it.
        host.waitFor(600)
        host.tap("ivPlayState")
        waitUntil { !card.findViewById<ImageView>(R.id.ivPlayState).isSelected }

        // the share card: image, text and the QR code of the share URL; WeChat isn't on this device
        host.tap("ivShare")
        host.settle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<DailyShareDialogFragment>().single()
        assertEquals("夜深了，故事才刚刚开始。", dialog.requireView().findViewById<TextView>(R.id.tvContent).text.toString())
        // The QR image is polled because it is only set some time after the dialog opens.
        waitUntil { dialog.requireView().findViewById<ImageView>(R.id.ivQrCode).drawable != null }
        host.tap("llShareToWechatFriend")
        host.settle()
        assertEquals(main.getString(R.string.please_install_wechat_text), toast())
        // The dialog is dismissed after the share tap even though sharing could not go ahead.
        assertFalse(dialog.isAdded)

        // the card opens the album in the player
        card.performClick()
        host.settle()
        // The log line for PlayActivity must carry the album id 101 linked to this card.
        assertTrue(host.log.toString(), host.log.any { it.startsWith("started PlayActivity") && "101" in it })
    }

    @Test
    fun likeTogglesWithItsCount() {
        start()
        val me = login()
        openDailyShare()
        host.tap("llLikeContainer")
        waitUntil { text(R.id.tvLikeCount) == "16" }
        host.waitFor(600)
        host.tap("llLikeContainer")
        waitUntil { text(R.id.tvLikeCount) == "15" }
        assertFalse(card.findViewById<ImageView>(R.id.ivLikeState).isSelected)
        assertFalse(Backend.likes["share:401"]!!.contains(me))
    }
}
