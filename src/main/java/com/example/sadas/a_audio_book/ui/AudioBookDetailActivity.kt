/*
 * Shows the detail page of one audio book, identified by the media id passed in through
 * startActivity's intent extras. initData asks AudioBookDetailViewModel for the detail and the
 * series list. initObserver turns that LiveData into the header, tags, description, description
 * images and a right-to-left series strip. Picking a series entry, or a sub-episode in the chapter
 * dialog, opens PlayActivity and closes this page; a sub-episode of media other than PlayManager's
 * current one first goes through a permission check in the view model. The collect state follows
 * both the detail data and collect events on LiveEventBus, and onResume/onPause report page
 * timing.
 */
package com.example.sadas.a_audio_book.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout
import com.example.sadas.R
import com.example.sadas.a_audio_book.dialog.AudioBookChapterListDialog
import com.example.sadas.a_audio_book.entity.AudioBookSeriesEntity
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_audio_book.viewmodel.AudioBookDetailViewModel
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getScreenWidth
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.vipFlag
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.store.isLogin
import com.example.sadas.typeface.SADA_NUMBER_TYPEFACE
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzx.starrysky.utils.orDef
import java.util.regex.Pattern

class AudioBookDetailActivity: BaseVmActivity<AudioBookDetailViewModel>() {

    companion object{

        const val PAGE_ID = "audioDetailPage"

        private const val MEDIA_ID_KEY = "media_id_key"
        private const val FROM_PAGE_ID_KEY = "from_page_id_key"
        private const val FROM_EVENT_ID_KEY = "from_event_id_key"
        private const val FROM_AUDIO_ID_KEY = "from_audio_id_key"

        /**
         * Builds the launch intent with the media id and the three nullable origin ids, which
         * onPause later reads back for reporting. Nothing is started when context is null.
         */
        fun startActivity(context: Context?, mediaId: String, fromPageId: String?, fromEventId: String?, fromAudioId: String?){
            context?.let {
                val intent = Intent(context, AudioBookDetailActivity::class.java).apply {
                    putExtra(MEDIA_ID_KEY, mediaId)
                    putExtra(FROM_PAGE_ID_KEY, fromPageId)
                    putExtra(FROM_EVENT_ID_KEY, fromEventId)
                    putExtra(FROM_AUDIO_ID_KEY, fromAudioId)
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * Album name copied from the loaded detail; it is passed on to the view model's sub-episode
     * permission check.
     */
    var albumNameCn: String = "0"

    /**
     * Index in seriesAdapter of the entry currently drawn as selected; the click handler uses it
     * to clear the old highlight before moving it.
     */
    var curPosition: Int = 0

    private lateinit var adapter: BaseQuickAdapter<String, BaseViewHolder>
    private lateinit var seriesAdapter: BaseQuickAdapter<AudioBookSeriesEntity, BaseViewHolder>

    /**
     * Chapter dialog last shown by initListener, kept so the permission observer can dismiss it
     * once playback starts.
     */
    private var dialog: DialogFragment? = null

    override fun providePageStateContainer(): View? {
        return findViewById<ConsecutiveScrollerLayout>(R.id.cslMediaContent)
    }

    override fun layoutRes(): Int {
        return R.layout.activity_audio_book_detail
    }

    override fun viewModelClass(): Class<AudioBookDetailViewModel> = AudioBookDetailViewModel::class.java

    override fun initView() {
        adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_simple_image){

            override fun convert(holder: BaseViewHolder, item: String) {
                // Any failure here, such as a URL with fewer than two numbers, gives "1:1".
                // Example: "cover_1200_800.png" yields ["1200","800"], so width=1200 and
                // height=800, giving "1200:800". A number too large for Int falls back to 1, and
                // a zero throws so that it also ends in "1:1".
                val ratio = kotlin.runCatching {
                    //从图片url里面找出数字
                    val numbers = mutableListOf<String>()
                    val pattern = Pattern.compile("\\d+")
                    val matcher = pattern.matcher(item)
                    while (matcher.find()) {
                        numbers.add(matcher.group())
                    }
                    val height = numbers[numbers.size - 1].toIntOrNull() ?: 1
                    val width = numbers[numbers.size - 2].toIntOrNull() ?: 1
                    if (height == 0 || width == 0) {
                        throw IllegalArgumentException()
                    }
                    "$width:$height"
                }.getOrElse {
                    "1:1"
                }
                // The ratio is written onto the ImageView's ConstraintLayout params before the
                // image loads, so the row is sized from the numbers in the URL rather than from
                // the loaded bitmap.
                holder.itemView.findViewById<ImageView>(R.id.ivImage).let {
                    val params = it.layoutParams as ConstraintLayout.LayoutParams
                    params.dimensionRatio = ratio
                    it.layoutParams = params
                }
                holder.itemView.findViewById<ImageView>(R.id.ivImage).loadImage(item, ImageOptions())
            }
        }

        findViewById<RecyclerView>(R.id.rvDescImage).adapter = adapter

        seriesAdapter = object : BaseQuickAdapter<AudioBookSeriesEntity, BaseViewHolder>(
            R.layout.item_series_dark,
            arrayListOf()
        ){
            override fun convert(holder: BaseViewHolder, item: AudioBookSeriesEntity) {
                holder.itemView.findViewById<SadaTextView>(R.id.tvSeries).isSelected = item.isSelected
                holder.itemView.findViewById<SadaTextView>(R.id.tvSeries).text = String.format(getString(R.string.audio_book_sortNum_text), item.sortNum)
            }
        }
        // RTL direction lays the series items out from right to left.
        findViewById<RecyclerView>(R.id.rvSeries).layoutDirection = View.LAYOUT_DIRECTION_RTL
        findViewById<RecyclerView>(R.id.rvSeries).adapter = seriesAdapter
        // Moves the highlight from curPosition to the tapped item, notifying both rows, then opens
        // PlayActivity for that series' resource id and closes this page.
        seriesAdapter.setOnItemClickListener { _, _, position ->
            seriesAdapter.data[curPosition].isSelected = false
            seriesAdapter.notifyItemChanged(curPosition)
            curPosition = position
            seriesAdapter.data[curPosition].isSelected = true
            seriesAdapter.notifyItemChanged(curPosition)

            PlayActivity.startActivity(
                context = this@AudioBookDetailActivity,
                mediaResourceId = seriesAdapter.data[curPosition].seriesResourceId,
                subEpisodeResourceId = null,
                fromPageId = PAGE_ID,
                fromEventId = null,
                fromAudioId = seriesAdapter.data[curPosition].seriesResourceId
            )

            finish()
        }

    }

    override fun initData() {
        // The detail is always requested, even with an empty id. The series list is fetched only
        // for a non-empty id; otherwise the strip and its spacer are hidden.
        intent.getStringExtra(MEDIA_ID_KEY).orEmpty().let {
            mViewModel.fetchMediaDetail(it)
            if(it.isNotEmpty()){
                mViewModel.getSeries(mediaResourceId = it)
            }else{
                findViewById<RecyclerView>(R.id.rvSeries).visibility = View.GONE
                findViewById<Space>(R.id.sRv).visibility = View.GONE
            }
        }
    }

    override fun initObserver() {
        // An empty list hides the strip and spacer and stops here. Otherwise the entry whose id
        // equals this page's media id is marked selected before the list reaches the adapter.
        mViewModel.seriesListData.observe(this){list ->
            findViewById<RecyclerView>(R.id.rvSeries).visibility = if(list.size > 0) View.VISIBLE else View.GONE
            findViewById<Space>(R.id.sRv).visibility = if(list.size > 0) View.VISIBLE else View.GONE
            if(list.size == 0){
                return@observe
            }
            val pos = list.indexOfFirst {
                it.seriesResourceId == intent.getStringExtra(MEDIA_ID_KEY).orEmpty()
            }
            curPosition = pos.coerceAtLeast(0)
            list.getOrNull(pos)?.isSelected = true
            seriesAdapter.setList(list)
        }
        mViewModel.mediaDetailInfo.observe(this){info ->
            findViewById<ImageView>(R.id.ivBlurBg).loadImage(info.imageUrl, ImageOptions().apply {
                blur = true
            })
            albumNameCn = info.albumNameCn
            findViewById<SadaTextView>(R.id.tvMediaName).text = info.name
            findViewById<ImageView>(R.id.ivMediaImage).loadImage(info.imageUrl, ImageOptions().apply {
                cornersRadius = dpToPx(20f).toInt()
            })
            // Shows the VIP flag at size 20f based on info.needVip.
            findViewById<ImageView>(R.id.ivVipFlag).vipFlag(info.needVip, 20f)
            findViewById<SadaTextView>(R.id.tvPlayCount).text = info.playCount.toString()
            // A rank of 0 means no rank, so the label is left empty rather than showing "NO.0".
            findViewById<SadaTextView>(R.id.tvMediaRank).text = if(info.rank == 0){
                ""
            }else{
                "NO.${info.rank}"
            }

            //动态添加tag
            findViewById<SadaTextView>(R.id.tvMediaRank).measure(0, 0)
            // Tag budget is the screen width minus the rank label and 52dp of fixed spacing.
            // Example in px: 1080 − 100 − 156 = 824 at a density of 3.
            var remainingRowWidth =
                this.getScreenWidth() - findViewById<SadaTextView>(R.id.tvMediaRank).measuredWidth - dpToPx(52f)

            // typeName is a comma-separated list; each piece becomes a styled tag view that is
            // measured the same way as the rank label.
            info.typeName.split(",").toList().forEachIndexed { index, tagText ->
                SadaTextView(this).also { tvTag ->
                    tvTag.text = tagText
                    tvTag.textSize = 12f
                    tvTag.setTextColor(tvTag.context.getColorCompat(R.color.text_color_three))
                    tvTag.setBackgroundResource(R.drawable.shape_solid_bg_color_twenty_six_3)
                    tvTag.setPadding(
                        dpToPx(5f).toInt(),
                        dpToPx(3f).toInt(),
                        dpToPx(5f).toInt(),
                        dpToPx(3f).toInt()
                    )
                    tvTag.measure(0, 0)
                    // A tag is added only if it fits in the remaining width together with its 12dp
                    // left margin. Tags that don't fit are skipped, but later, narrower tags can
                    // still be added. Continuing the example, a 200px tag costs 236 and leaves
                    // 588.
                    if(remainingRowWidth > (tvTag.measuredWidth + dpToPx(12f))){
                        findViewById<LinearLayout>(R.id.llTagContainer).addView(
                            tvTag,
                            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                                it.leftMargin = dpToPx(12f).toInt()
                            }
                        )
                        remainingRowWidth -= tvTag.measuredWidth + dpToPx(12f)
                    }
                }
            }

            findViewById<SadaTextView>(R.id.tvMediaRank).typeface = SADA_NUMBER_TYPEFACE
            findViewById<SadaTextView>(R.id.tvUpdateRule).text = info.updateRule
            findViewById<SadaTextView>(R.id.tvMediaDesc).text = info.description
            //获取视图内部文本行数
            findViewById<SadaTextView>(R.id.tvMediaDesc).post {
                val collapsed = findViewById<SadaTextView>(R.id.tvMediaDesc).run {
                    val lay = layout
                    // 最后一行被省略的字符数 > 0 代表描述处于折叠状态
                    lay.getEllipsisCount(lay.lineCount - 1) > 0
                }
                // The expand/retract toggle appears only when the description is actually
                // truncated.
                findViewById<SadaTextView>(R.id.tvExpandOrRetractDesc).visibility = if(collapsed) View.VISIBLE else View.GONE
            }
            findViewById<LinearLayout>(R.id.llCollectState).isSelected = info.isCollect
            findViewById<SadaTextView>(R.id.tvCollectStateText).setText(if(info.isCollect) R.string.collect_text else R.string.not_collect_text)

            // With no description images the whole image section is hidden; otherwise the image
            // adapter gets the URL list.
            if(info.descriptionImageList.isEmpty()){
                findViewById<ConsecutiveScrollerLayout>(R.id.cslDescImageContainer).visibility = View.GONE
            }else{
                adapter.setList(info.descriptionImageList)
            }
        }
        // Fires after a successful sub-episode permission check. operateParams carries the
        // sub-episode id to play; the chapter dialog is dismissed and this page closes. Nothing
        // happens when operateSuccess is false.
        mViewModel.subEpisodeHavePermission.observe(this){
            if(it.operateSuccess){
                PlayActivity.startActivity(
                    context = this@AudioBookDetailActivity,
                    mediaResourceId = intent.getStringExtra(MEDIA_ID_KEY).orEmpty(),
                    subEpisodeResourceId = it.operateParams,
                    fromPageId = PAGE_ID,
                    fromEventId = null,
                    fromAudioId = intent.getStringExtra(MEDIA_ID_KEY).orEmpty()
                )
                dialog?.dismissAllowingStateLoss()
                finish()
            }
        }

        // 监听收藏/取消收藏事件通知，更新收藏状态
        listOf("media_collect_success", "media_un_collect_success").forEach {
            // Both events are handled the same way: the state is reread from the view model's
            // current detail value, with true as the default, instead of being taken from the
            // event payload.
            LiveEventBus
                .get(it, String::class.java)
                .observe(this) { mediaResourceId ->
                    // 更新收藏状态
                    findViewById<LinearLayout>(R.id.llCollectState).isSelected = mViewModel.mediaDetailInfo.value?.isCollect.orDef(true)
                    findViewById<SadaTextView>(R.id.tvCollectStateText).setText(if(mViewModel.mediaDetailInfo.value?.isCollect.orDef(true)) R.string.collect_text else R.string.not_collect_text)
                }
        }

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).singleClick {
            finish()
        }
        // Collecting needs a login. Logged-out users are sent to LoginActivity and no collect
        // request is made.
        findViewById<LinearLayout>(R.id.llCollectState).singleClick {
            if(!isLogin()){
                LoginActivity.startActivity(this)
            }else{
                mViewModel.fetchCollectOrUnCollectMedia()
            }
        }
        findViewById<LinearLayout>(R.id.llChoosePlaylist).singleClick {
            AudioBookChapterListDialog.newInstance(intent.getStringExtra(MEDIA_ID_KEY).orEmpty()).apply {
                // If this page's media is already the one PlayManager is playing, PlayActivity
                // opens directly on the chosen sub-episode. Otherwise the view model checks
                // listening permission first, and its callback opens PlayActivity and dismisses
                // the dialog.
                onSubEpisodeClickListener = { subEpisodeId, albumSubsetNameCn, index ->
                    if (intent.getStringExtra(MEDIA_ID_KEY) == PlayManager.currentPlayMediaId){
                        PlayActivity.startActivity(
                            context = this@AudioBookDetailActivity,
                            mediaResourceId = PlayManager.currentPlayMediaId,
                            subEpisodeResourceId = subEpisodeId,
                            fromPageId = PAGE_ID,
                            fromEventId = null,
                            fromAudioId = intent.getStringExtra(MEDIA_ID_KEY).orEmpty()
                        )
                        dismissAllowingStateLoss()
                    }else{
                        mViewModel.fetchCheckSubEpisodeHavePermissionListen(
                            intent.getStringExtra(MEDIA_ID_KEY).orEmpty(),
                            subEpisodeId,
                            albumNameCn,
                            albumSubsetNameCn,
                            index
                        ) {
                            PlayActivity.startActivity(
                                context = this@AudioBookDetailActivity,
                                mediaResourceId = intent.getStringExtra(MEDIA_ID_KEY).orEmpty(),
                                subEpisodeResourceId = subEpisodeId,
                                fromPageId = PAGE_ID,
                                fromEventId = null,
                                fromAudioId = intent.getStringExtra(MEDIA_ID_KEY).orEmpty()
                            )
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }.also {
                // Stored before showing so that the subEpisodeHavePermission observer can dismiss
                // this same dialog.
                dialog = it
                it.show(supportFragmentManager)
            }
        }
        findViewById<SadaTextView>(R.id.tvMediaDesc).singleClick {
            // Tapping the description text behaves the same as tapping the toggle.
            findViewById<SadaTextView>(R.id.tvExpandOrRetractDesc).performClick()
        }
        // The toggle's selected state means expanded: all lines are shown and the label reads
        // retract. Unselected returns to 3 lines with the expand label.
        findViewById<SadaTextView>(R.id.tvExpandOrRetractDesc).singleClick {
            findViewById<SadaTextView>(R.id.tvExpandOrRetractDesc).isSelected = !findViewById<SadaTextView>(R.id.tvExpandOrRetractDesc).isSelected
            if(findViewById<SadaTextView>(R.id.tvExpandOrRetractDesc).isSelected){
                findViewById<SadaTextView>(R.id.tvExpandOrRetractDesc).setText(R.string.retract_text)
                findViewById<SadaTextView>(R.id.tvMediaDesc).maxLines = Int.MAX_VALUE
            }else{
                findViewById<SadaTextView>(R.id.tvExpandOrRetractDesc).setText(R.string.expand_text)
                findViewById<SadaTextView>(R.id.tvMediaDesc).maxLines = 3
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Starts page timing for PAGE_ID; onPause ends it, so every visible period is measured
        // separately.
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        // Sends a page-visit event with the entry and exit times. Origin ids missing from the
        // launch intent are reported as "0", and the origin audio id is sent as mediaId.
        ReportDataHelper.reportEvent(
            eventId = "eventPageVisit",
            reportData = PageLeaveReportData(
                pageId = PAGE_ID,
                pageName = "有声书详情页",
                inTime = pageInTime.toString(),
                outTime = System.currentTimeMillis().toString(),
                fromPageId = intent.getStringExtra(FROM_PAGE_ID_KEY) ?: "0",
                fromEventId = intent.getStringExtra(FROM_EVENT_ID_KEY) ?: "0",
                fromVideoId = "0",
                fromAudioId = intent.getStringExtra(FROM_AUDIO_ID_KEY) ?: "0"
            )
        )
    }

}
