/*
 * Exercises the short drama screens through the app's own UI: the drama grid, the episode pager
 * and its player, locked episodes unlocked by a reward ad, VIP and bunch purchases with a
 * cancelled payment, and the rule that marks items locked. openDrama starts
 * ShortVideoDetailActivity and returns it once its pager has items. The extension helpers then
 * reach from that activity to its list fragment, the pager, the resumed play fragment and that
 * fragment's views. Backend's likes, unlocks, orders and user records are read to confirm what the
 * app sent to the server.
 */
package com.example.sadas.drama

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.sadas.R
import com.example.sadas.a_short_video.dialog.BunchBuyShortVideoDialogFragment
import com.example.sadas.a_short_video.dialog.BuyVipShortVideoDialog
import com.example.sadas.a_short_video.ui.ShortVideoDetailActivity
import com.example.sadas.a_short_video.ui.ShortVideoFragment
import com.example.sadas.a_short_video.ui.ShortVideoListFragment
import com.example.sadas.a_short_video.ui.ShortVideoPlayFragment
import com.example.sadas.a_short_video.viewmodel.ShortVideoListViewModel
import com.example.sadas.a_ttadv.dialog.BuyVipLookAdvTipDialog
import com.example.sadas.audio.AudioTest
import com.example.sadas.dialog.PayRetentionDialogFragment
import com.example.sadas.view.SadaVideoPlayer
import com.example.sadas.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import stubs.backend.Backend

/** Jobs 53 to 56 and the rules of locked episodes, unlocking and bunch buying. */
class DramaTest : AudioTest() {

    /**
     * Starts the detail activity from the current top activity and returns only after its pager's
     * adapter holds at least one item, so callers can read the pager and the play fragment at
     * once.
     */
    private fun openDrama(dramaId: String, episodeId: String): ShortVideoDetailActivity {
        ShortVideoDetailActivity.startActivity(host.top, dramaId, false, episodeId, 0L, true, "test", null, null, false)
        follow { (host.top as? ShortVideoDetailActivity)?.pager()?.adapter?.itemCount ?: 0 > 0 }
        return host.top as ShortVideoDetailActivity
    }

    /**
     * first() throws when no list fragment is attached, so these helpers are only usable after
     * openDrama has returned.
     */
    private fun FragmentActivity.list() = supportFragmentManager.fragments.filterIsInstance<ShortVideoListFragment>().first()
    private fun FragmentActivity.pager() = list().view?.findViewById<ViewPager2>(R.id.vpShortVideoContent)
    /**
     * Several play fragments can be attached to the list fragment at once; the resumed one is
     * taken as the episode on screen, and first throws if none is resumed.
     */
    private fun FragmentActivity.play() = list().childFragmentManager.fragments.filterIsInstance<ShortVideoPlayFragment>().first { it.isResumed }
    private fun ShortVideoPlayFragment.player() = requireView().findViewById<SadaVideoPlayer>(R.id.videoPlayer)
    private fun ShortVideoPlayFragment.unlock() = requireView().findViewById<View>(R.id.llVideoUnlockContainer)
    /**
     * The episode id comes from the VideoInfo stored in the fragment's arguments under
     * video_info_key.
     */
    private fun ShortVideoPlayFragment.episode() = requireArguments().getString("video_info_key").let { arguments!!.let { b ->
        (b.get("video_info_key") as com.example.sadas.entity.VideoInfo).subEpisodeVideoId } }

    @Test
    fun job53DramaTabGridOpensThePlayer() {
        startApp()
        (host.top as FragmentActivity).supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ShortVideoFragment.newInstance()).commitNowAllowingStateLoss()
        host.settle(300)
        val rv = (host.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ShortVideoFragment>().first()
            .requireView().findViewById<RecyclerView>(R.id.rv)
        // At least three cards must be bound before the first one is tapped.
        follow { (rv.adapter?.itemCount ?: 0) >= 3 }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        follow { host.top is ShortVideoDetailActivity }
    }

    @Test
    fun job54PlayerPlaysAllEpisodesLikesAndAdvances() {
        startApp()
        val user = login()
        val act = openDrama("201", "201001")
        // The pager holds one page per episode: eight for drama 201.
        assertEquals(8, act.pager()!!.adapter!!.itemCount)
        follow { act.play().player().isInPlayingState && act.play().episode() == "201001" }
        // a drag on the progress bar while playing leaves the thin bar that playing shows
        host.command("seek sbVideoProgress 50")
        assertEquals(View.VISIBLE, act.play().requireView().findViewById<View>(R.id.sbVideoHiddenShowProgress).visibility)
        assertEquals(View.INVISIBLE, act.play().requireView().findViewById<View>(R.id.sbVideoObviousShowProgress).visibility)
        act.play().requireView().findViewById<View>(R.id.ivVideoLikeState).performClick()
        // The like is stored under the episode's drama-prefixed key and must list this user.
        follow { Backend.likes["drama:201001"]?.contains(user) == true }
        follow { Backend.user(user)!!.dramaHistory["201"] != null }
        // the episode ends (20 s): the next one plays
        play(25_000) { act.pager()!!.currentItem == 1 }
        // the episode chooser lists every episode
        act.play().requireView().findViewById<View>(R.id.ivVideoChoosePlaylist).performClick()
        host.settle(500)
        // host.screen() is the failure message, so a missing chooser dialog reports what the
        // screen showed instead.
        assertTrue(host.screen(), act.play().subEpisodeIndexDialogFragment != null)
        // a landscape drama: its button turns the screen, back turns it again, a second back leaves
        host.back()
        // A second drama is opened on top; its landscape button is only visible after a tap on the
        // player shows the controls.
        val wide = openDrama("203", "203001")
        follow { wide.play().player().isInPlayingState }
        tap("videoPlayer")
        assertTrue(host.screen(), host.seen(wide.play().requireView().findViewById(R.id.llLandscapePlayContainer)))
        tap("llLandscapePlayContainer")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, wide.requestedOrientation)
        // The first back only turns the screen back to portrait and keeps this activity on top;
        // only the second back finishes it.
        tap("ivBack")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, wide.requestedOrientation)
        assertTrue(host.top === wide)
        tap("ivBack")
        assertTrue(wide.isFinishing)
    }

    @Test
    fun job55LockedEpisodeUnlocksByRewardAdAndPlays() {
        startApp()
        val act = openDrama("201", "201003") // viewMode 1
        val play = act.play()
        // The locked episode's unlock overlay must appear before anything else is tapped.
        follow { play.unlock().visibility == View.VISIBLE }
        // the offer closed without a choice: the episode stays locked, and the overlay opens it again
        play.unlock().performClick()
        follow { dialogOf(BuyVipLookAdvTipDialog::class.java) != null }
        // The offer is dismissed with back; three seconds later the overlay must still be shown
        // and the player idle, which means no unlock took place.
        host.back()
        advance(3_000)
        assertTrue(host.screen(), host.seen(play.unlock()) && !play.player().isInPlayingState)
        play.unlock().performClick()
        follow { dialogOf(BuyVipLookAdvTipDialog::class.java) != null }
        dialogOf(BuyVipLookAdvTipDialog::class.java)!!.requireView().findViewById<View>(R.id.tvLookAdvShortVideo).performClick()
        // the reward video counts down, the reward arrives; closing it fetches the URLs again and the episode plays
        play(10_000) { host.shownDialog()?.javaClass == android.app.Dialog::class.java }
        advance(6_000)
        host.back()
        // Unlocks are kept per device or user set on the server, so any set holding the episode
        // key passes.
        assertTrue(Backend.unlocks.values.any { "drama:201003" in it })
        play(3_000) { act.play().player().isInPlayingState }
        assertEquals(View.GONE, act.play().unlock().visibility)
        // in place, from the unlocked episode's own source
        assertTrue(act.play() === play)
        // mUrl is a private field of GSYVideoView, so it is read by reflection to see which source
        // the player was given; it must be this episode's own file.
        val url = com.shuyu.gsyvideoplayer.video.base.GSYVideoView::class.java.getDeclaredField("mUrl")
            .apply { isAccessible = true }.get(play.player()) as String?
        assertTrue("$url", url?.endsWith("video/201003.wav") == true)
    }

    @Test
    fun job56BuyVipOneEpisodeOrSeveral() {
        startApp()
        val user = login()
        val act = openDrama("201", "201006") // viewMode 2: buy only
        follow { act.play().unlock().visibility == View.VISIBLE }
        act.play().unlock().performClick()
        follow { dialogOf(BuyVipShortVideoDialog::class.java) != null }
        val buy = dialogOf(BuyVipShortVideoDialog::class.java)!!
        val v = buy.requireView()
        // The VIP offer must show two packages and a single-episode price of 1.00 before anything
        // is bought.
        follow { v.findViewById<RecyclerView>(R.id.rvVipPackageList).adapter!!.itemCount == 2 }
        follow { v.findViewById<TextView>(R.id.tvSingleMoney).text.toString() == "1.00" }
        // Buying with the default package places an order with payType 1; after single buy is
        // chosen, the same button places a payType 3 order for this episode alone.
        v.findViewById<View>(R.id.clBuyContainer).performClick()
        follow { Backend.orders.any { it.userId == user && it.payType == 1 } }
        tap("llSingleBuy")
        tap("clBuyContainer")
        follow { Backend.orders.any { it.userId == user && it.payType == 3 && it.productIds == listOf("201006") } }
        // The bunch buyer opens as a child of the VIP dialog, so it is looked up in that dialog's
        // child fragment manager.
        v.findViewById<View>(R.id.llBunchBuy).performClick()
        follow { buy.childFragmentManager.fragments.filterIsInstance<BunchBuyShortVideoDialogFragment>().isNotEmpty() }
        val bunch = buy.childFragmentManager.fragments.filterIsInstance<BunchBuyShortVideoDialogFragment>().first().requireView()
        follow { bunch.findViewById<RecyclerView>(R.id.rvShortVideoSubEpisodeIndexList).adapter!!.itemCount == 8 }
        // opened from episode 6: one selected; select all takes the six locked ones (3 to 8)
        assertEquals("1.00", bunch.findViewById<TextView>(R.id.tvPayMoney).text.toString())
        bunch.findViewById<View>(R.id.ivSelectAllState).performClick()
        // Six locked episodes at 1.00 each make 6.00.
        assertEquals("6.00", bunch.findViewById<TextView>(R.id.tvPayMoney).text.toString())
        bunch.findViewById<View>(R.id.clBuyContainer).performClick()
        // The format turns 3..8 into 201003 through 201008, the ids the bunch order must hold in
        // that order.
        val ids = (3..8).map { "201%03d".format(it) }
        follow { Backend.orders.any { it.userId == user && it.payType == 3 && it.productIds == ids } }
        // No order is paid here, so every order stays NOTPAY and the episode stays locked.
        assertTrue(Backend.orders.all { it.status == "NOTPAY" })
        assertEquals(View.VISIBLE, act.play().unlock().visibility)
        // a cancelled payment: each offer asks to go on paying, and going on orders again
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            .onResp(PayResp().apply { errCode = -2; extData = "3=video" })
        // Both offers, the VIP dialog and the bunch dialog, must each show their own retention
        // dialog, and its continue button must add exactly one order.
        for (offer in listOf(buy, buy.childFragmentManager.fragments.filterIsInstance<BunchBuyShortVideoDialogFragment>().first())) {
            follow { offer.childFragmentManager.fragments.any { it is PayRetentionDialogFragment } }
            advance(600)
            val orders = Backend.orders.size
            offer.childFragmentManager.fragments.filterIsInstance<PayRetentionDialogFragment>().first()
                .requireView().findViewById<View>(R.id.tvContinuePay).performClick()
            follow { Backend.orders.size == orders + 1 }
        }
    }

    @Test
    fun lockedOnlyWhenChargeableNotBoughtAndWithoutUrlAndUnlockFillsUrls() {
        startApp()
        val act = openDrama("202", "202001")
        // ViewModelProvider with the list fragment as owner returns the same
        // ShortVideoListViewModel instance the fragment holds.
        val vm = act.list().let { androidx.lifecycle.ViewModelProvider(it)[ShortVideoListViewModel::class.java] }
        val adapterList = (act.pager()!!.adapter as com.example.sadas.a_short_video.adapter.ShortVideoPagerAdapter).videoList
        // An item counts as locked when viewMode is non-zero, it is not bought and it has no URL;
        // for drama 202 that is episodes 2 to 4, while the first already has its URL.
        val locked = adapterList.filter { it.viewMode != 0 && !it.isBuy && it.url.isEmpty() }
        assertEquals(listOf("202002", "202003", "202004"), locked.map { it.subEpisodeVideoId })
        assertTrue(adapterList.first().url.isNotEmpty())
        // a reward on the server, then the refresh copies the new URL into the locked item
        Backend.unlocks.getOrPut("device:" + com.example.sadas.store.reportId) { mutableSetOf() } += "drama:202002"
        vm.fetchUpdateUnlockSpecificVideoList("202")
        follow { adapterList.first { it.subEpisodeVideoId == "202002" }.url.isNotEmpty() }
        // Only the rewarded episode gets its URL; 202003 stays empty.
        assertTrue(adapterList.first { it.subEpisodeVideoId == "202003" }.url.isEmpty())
    }
}
