/*
 * Logs in three users so Backend knows them, ending with the first as the current user. It then
 * writes listening time straight into Backend.users and opens RankActivity. Listen times are keyed
 * by today's date joined to an id and are given in seconds but shown as minutes, so 1200 becomes
 * "20" and 300 becomes "5". The ranked rows carry first and last flags for the two ends, and the
 * current user's row shows rank 2. A user with no time today sees the not-in-top text instead.
 */
package com.example.sadas.discovery

import android.view.View
import android.widget.TextView
import com.example.sadas.R
import com.example.sadas.entity.RankInfo
import com.example.sadas.ui.rank.RankActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.backend.Backend
import java.text.SimpleDateFormat
import java.util.Date

/** Job 11: listening leaderboard: ranked users by minutes today and the user's own row. */
class RankTest : DiscoveryTest() {

    @Test
    fun rankedUsersAndTheUsersOwnRow() {
        start()
        val me = login("13800000001")
        login("13800000002")
        login("13800000003")
        // Logging in again with the first phone makes that user current for the first visit.
        login("13800000001")
        // Keys use today's date in this format so the entries count toward today's ranking.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // 20 and 5 minutes heard today; the third user heard nothing and is not ranked
        Backend.users.first { it.phone == "13800000002" }.listened["$today|101001"] = 1200
        Backend.users.first { it.id == me }.listened["$today|102001"] = 300

        RankActivity.startActivity(main)
        // Polled through the view model, as the activity may not be on top yet when the wait
        // starts.
        waitUntil { (host.top as? RankActivity)?.mViewModel?.rankList?.value?.isNotEmpty() == true }
        val activity = host.top as RankActivity
        val rows = adapterOf(activity.window.decorView, R.id.rvRankList).data.map { it as RankInfo }
        assertEquals(listOf(1, 2), rows.map { it.rank })
        assertEquals(listOf("20", "5"), rows.map { it.totalListenTime })
        assertEquals(listOf(true, false), rows.map { it.first })
        assertEquals(listOf(false, true), rows.map { it.last })
        assertEquals(today, activity.findViewById<TextView>(R.id.tvRankDateText).text.toString())

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llMeRankInfoContainer).visibility)
        assertEquals("2", activity.findViewById<TextView>(R.id.tvMeRank).text.toString())
        assertEquals(activity.getString(R.string.how_much_minutes_text, "5"), activity.findViewById<TextView>(R.id.tvMeListenTime).text.toString())

        host.command("back")
        // Switching to the third user, who heard nothing today, is expected to replace the rank
        // with the not-in-top text.
        login("13800000003")
        RankActivity.startActivity(main)
        waitUntil { (host.top as? RankActivity)?.mViewModel?.meRankInfo?.value != null }
        assertEquals(host.top!!.getString(R.string.not_in_top_rank_text), host.top!!.findViewById<TextView>(R.id.tvMeRank).text.toString())
    }
}
