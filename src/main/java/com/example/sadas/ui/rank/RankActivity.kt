/*
 * Shows a listening-time leaderboard. The activity asks RankViewModel for the ranking during
 * initData, then renders three observed streams: the date label, the ranked rows and the signed-in
 * user's own entry. A BaseQuickAdapter created in initView binds each RankInfo row, picking
 * background shapes from the row's position flags and highlight colours from its rank. The adapter
 * is lateinit, so initView has to run before the rankList observer delivers data.
 */
package com.example.sadas.ui.rank

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.entity.RankInfo
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.store.isLogin
import com.example.sadas.typeface.SADA_NUMBER_TYPEFACE
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView

class RankActivity : BaseVmActivity<RankViewModel>() {

    override fun layoutRes(): Int = R.layout.activity_rank

    override fun viewModelClass(): Class<RankViewModel> = RankViewModel::class.java

    companion object {

        /**
         * A null context makes this do nothing; no extras are put on the intent.
         */
        fun startActivity(context: Context?) {
            context?.startActivity(Intent(context, RankActivity::class.java))
        }

    }

    /**
     * Assigned only in initView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseQuickAdapter<RankInfo, BaseViewHolder>

    override fun initView() {
        // This is the only place the shown code sets the panel's visibility, so a change in login
        // state while the screen is open is not reflected.
        findViewById<LinearLayout>(R.id.llMeRankInfoContainer).visibility = if (isLogin()) View.VISIBLE else View.GONE
        adapter = object : BaseQuickAdapter<RankInfo, BaseViewHolder>(R.layout.item_rank) {
            override fun convert(holder: BaseViewHolder, item: RankInfo) {
                // first rounds the top corners and last rounds the bottom ones, so the rows read
                // as one card. first is checked before last, so a row with both flags gets only
                // top rounding.
                holder.itemView
                    .findViewById<FrameLayout>(R.id.flRoot)
                    .setBackgroundResource(
                        if (item.first) {
                            R.drawable.shape_solid_bg_color_three_top_left_right_15
                        } else if (item.last) {
                            R.drawable.shape_solid_bg_color_three_bottom_left_right_15
                        } else {
                            R.drawable.shape_solid_bg_color_three
                        }
                    )
                // Ranks 1 to 3 each get their own highlight shape; every other rank uses the plain
                // row background.
                holder.itemView
                    .findViewById<LinearLayout>(R.id.llRankInfoContainer)
                    .setBackgroundResource(
                        when (item.rank) {
                            1 -> R.drawable.shape_solid_bg_color_thirty_two_round
                            2 -> R.drawable.shape_solid_bg_color_thirty_three_round
                            3 -> R.drawable.shape_solid_bg_color_thirty_four_round
                            else -> R.drawable.shape_solid_bg_color_three
                        }
                    )
                holder.itemView
                    .findViewById<SadaTextView>(R.id.tvListenTime)
                    .run {
                        // The test is rank <= 3, so ranks 1 to 3 get text_color_three and higher
                        // ranks get text_color_twenty_one; a rank of 0 or below would also take
                        // the first colour.
                        setTextColor(this@RankActivity.getColorCompat(if (item.rank <= 3) R.color.text_color_three else R.color.text_color_twenty_one))
                        typeface = SADA_NUMBER_TYPEFACE
                        // how_much_minutes_text is a format string that takes totalListenTime as
                        // its only argument.
                        text = String.format(this@RankActivity.getStringCompat(R.string.how_much_minutes_text), item.totalListenTime)
                    }
                holder.itemView
                    .findViewById<SadaTextView>(R.id.tvUsername)
                    .run {
                        setTextColor(this@RankActivity.getColorCompat(if (item.rank <= 3) R.color.text_color_three else R.color.text_color_twenty_one))
                        text = item.username
                    }
                // Avatars are cropped to circles.
                holder.itemView.findViewById<ImageView>(R.id.ivUserHeadPic).loadImage(item.userHeadPicUrl, ImageOptions().apply {
                    isCircleCrop = true
                })
                holder.itemView
                    .findViewById<SadaTextView>(R.id.tvRank)
                    .run {
                        setTextColor(this@RankActivity.getColorCompat(if (item.rank <= 3) R.color.text_color_three else R.color.text_color_twenty_one))
                        typeface = SADA_NUMBER_TYPEFACE
                        text = item.rank.toString()
                    }
            }
        }
        findViewById<RecyclerView>(R.id.rvRankList).adapter = adapter
    }

    override fun initData() {
        // A single fetch; this screen never pages.
        mViewModel.fetchRankList()
    }

    override fun initListener() {
        // singleClick is used rather than a plain click listener.
        findViewById<ImageView>(R.id.ivBack).singleClick {
            finish()
        }
    }

    override fun initObserver() {
        // The number typeface is applied again on every emission.
        mViewModel.rankDateText.observe(this) {
            findViewById<SadaTextView>(R.id.tvRankDateText).typeface = SADA_NUMBER_TYPEFACE
            findViewById<SadaTextView>(R.id.tvRankDateText).text = it
        }
        mViewModel.rankList.observe(this) {
            // setList replaces the shown rows rather than appending to them.
            adapter.setList(it)
        }
        // Fills the user's own panel whenever data arrives, even when the panel is hidden.
        mViewModel.meRankInfo.observe(this) {
            findViewById<SadaTextView>(R.id.tvMeListenTime).run {
                typeface = SADA_NUMBER_TYPEFACE
                text = String.format(this@RankActivity.getStringCompat(R.string.how_much_minutes_text), it.totalListenTime)
            }
            findViewById<SadaTextView>(R.id.tvMeUsername).text = it.username
            findViewById<ImageView>(R.id.ivMeUserHeadPic).loadImage(it.userHeadPicUrl, ImageOptions().apply {
                isCircleCrop = true
            })
            findViewById<SadaTextView>(R.id.tvMeRank).run {
                typeface = SADA_NUMBER_TYPEFACE
                // A rank of 0 shows not_in_top_rank_text instead of a number.
                text = if (it.rank == 0) {
                    this@RankActivity.getStringCompat(R.string.not_in_top_rank_text)
                } else {
                    it.rank.toString()
                }
            }
        }
    }

}
