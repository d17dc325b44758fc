/*
 * Starts the app and checks what launch produces: whether the splash ad runs and which fragments
 * the main pager holds, in which order, for the default flags, for the region flag off and for
 * teenager mode. Pages are read back from the pager's adapter by index. The backend's regionFlag
 * and the stored preferences are set before start(), because launch reads them.
 */
package com.example.sadas.shell

import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.example.sadas.home.HomeFragment
import com.example.sadas.main.MainActivity
import com.example.sadas.ui.discover.BingeWatchFragment
import com.example.sadas.ui.listen.ListenFragment
import com.example.sadas.ui.user.UserFragment
import com.example.sadas.utils.putSpValue
import com.example.sadas.vip.NewVipFragment
import com.example.sadas.vip.VipFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend

/** Job 1: launch: region flag and config, splash ad when agreed and the module is on, the tab set of the flags. */
class LaunchTest : ShellTest() {

    /**
     * Asks the adapter for the fragment at each index from 0 to count - 1, so the list follows the
     * pager's left-to-right order.
     */
    private fun pages() = (0 until mainPager.adapter!!.count).map {
        (mainPager.adapter as com.example.sadas.base.BaseFragmentPagerAdapter).getItem(it).javaClass
    }

    @Test
    fun firstLaunchOpensMainWithTheModuleTabsAndNoAd() {
        start()
        assertTrue(host.top is MainActivity)
        // The privacy policy is not yet agreed on a first launch, so no ad activity may appear in
        // the log.
        assertFalse(host.log.any { "AdvActivity" in it })
        assertEquals(listOf(UserFragment::class.java, BingeWatchFragment::class.java, ListenFragment::class.java,
            NewVipFragment::class.java, HomeFragment::class.java), pages())
        // Page 4, HomeFragment, is the one selected at launch, and its tab container is marked
        // selected.
        assertEquals(4, mainPager.currentItem)
        assertTrue(selected(R.id.llHomeTabContainer))
    }

    @Test
    fun moduleOffSwapsVipAndBingeWatch() {
        // The backend answers getUserIpCity with this flag. With it false, index 1 holds
        // VipFragment and index 3 holds BingeWatchFragment, the reverse of the default order.
        Backend.regionFlag = false
        start()
        assertEquals(VipFragment::class.java, pages()[1])
        assertEquals(BingeWatchFragment::class.java, pages()[3])
    }

    @Test
    fun teenagerModeHasThreePagesWithHomeSelected() {
        // In teenager mode only three pages exist, so home is at index 2. The listen tab must not
        // be marked selected.
        putSpValue("teenagers_model_is_open", true)
        start()
        assertEquals(listOf(UserFragment::class.java, ListenFragment::class.java, HomeFragment::class.java), pages())
        assertEquals(2, mainPager.currentItem)
        assertTrue(selected(R.id.llHomeTabContainer))
        assertFalse(selected(R.id.clListenTabContainer))
    }

    @Test
    fun agreedPolicyShowsTheSplashAdThenMain() {
        putSpValue("agree_privacy_policy_key", true)
        // The agreement is written straight into preferences rather than tapped, so the SDK start
        // that the tap would trigger is called by hand.
        SadaApplication.getApplication().initThirdPartySdkWhenAgreePolicy()
        start()
        // Gives the splash and ad screens time to run before the log and the top activity are
        // checked.
        host.waitFor(6000)
        assertTrue(host.log.toString(), host.log.any { it.startsWith("started AdvActivity") })
        assertTrue(host.top is MainActivity)
        // The ad shown is recorded on the backend as type 1, scene 4.
        assertTrue(Backend.adRecords.any { it.type == 1 && it.scene == 4 })
    }
}
