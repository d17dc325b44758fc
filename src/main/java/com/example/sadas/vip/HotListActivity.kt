/*
 * Shows a paged list of VIP content for either novels (type 1) or audio books (any other type),
 * chosen by an int extra. startActivity packs that type and the referrer ids into the Intent.
 * initView picks the page id, header image and titles, then builds the adapter. initData asks
 * HotListViewModel for the first page, and the observers either replace the list, append a page or
 * update the load-more footer. Tapping an item reports a click event and opens the reader or the
 * player. PAGE_ID is set in initView and read by the click handler and by the onResume/onPause
 * page-time reporting.
 */
package com.example.sadas.vip

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout
import com.example.sadas.R
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.a_novel.ui.ReadActivity
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.brvah.SimpleBaseQuickAdapter
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.vipFlag
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView
import com.example.sadas.vip.entity.HomeDataVipContentEntity
import com.example.sadas.vip.viewmodel.HotListViewModel

class HotListActivity : BaseVmActivity<HotListViewModel>() {
    /**
     * Assigned in initList, which initView calls; the observers and the click handler read it, and
     * any access before initList runs throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SimpleBaseQuickAdapter<HomeDataVipContentEntity, BaseViewHolder>

    /**
     * Stays empty until initView sets "bookMemberPage" or "audioMemberPage"; it is the page key
     * for reporting and is passed on as the referrer page to the screens opened from here.
     */
    private var PAGE_ID = ""

    companion object {
        private const val TYPE_KEY = "type_key"
        private const val FROM_PAGE_ID_KEY = "from_page_id_key"
        private const val FROM_EVENT_ID_KEY = "from_event_id_key"
        private const val FROM_AUDIO_ID_KEY = "from_audio_id_key"

        /**
         * A null context makes this a no-op because of the safe call; null ids are stored as they
         * are and replaced by "0" only when onPause reports the visit.
         */
        fun startActivity(
            context: Context?,
            type: Int,
            fromPageId: String?, fromEventId: String?, fromAudioId: String?
        ) {
            context?.startActivity(Intent(context, HotListActivity::class.java).apply {
                putExtra(TYPE_KEY, type)
                putExtra(FROM_PAGE_ID_KEY, fromPageId)
                putExtra(FROM_EVENT_ID_KEY, fromEventId)
                putExtra(FROM_AUDIO_ID_KEY, fromAudioId)
            })
        }
    }

    override fun layoutRes() = R.layout.activity_hot_list

    override fun viewModelClass() = HotListViewModel::class.java

    override fun initView() {
        super.initView()

        // Any value other than 1, including the default 0 when the extra is absent, takes the
        // audio-book branch.
        val type = intent.getIntExtra(TYPE_KEY, 0)
        if (type == 1) {
            PAGE_ID = "bookMemberPage"
            findViewById<ImageView>(R.id.ivHeadBg).setImageResource(R.drawable.ic_bg_vip_more_novel)

            findViewById<SadaTextView>(R.id.tvTitleLeft).text =
                getStringCompat(R.string.new_vip_fragment_title_left_novel_text)
            findViewById<SadaTextView>(R.id.tvTitleRight).text =
                getStringCompat(R.string.new_vip_fragment_title_right_novel_text)
        } else {
            PAGE_ID = "audioMemberPage"
            findViewById<ImageView>(R.id.ivHeadBg).setImageResource(R.drawable.ic_bg_vip_more_audio_book)

            findViewById<SadaTextView>(R.id.tvTitleLeft).text =
                getStringCompat(R.string.new_vip_fragment_title_left_audio_book_text)
            findViewById<SadaTextView>(R.id.tvTitleRight).text =
                getStringCompat(R.string.new_vip_fragment_title_right_audio_book_text)
        }

        initList()
    }

    override fun initListener() {
        super.initListener()

        arrayOf<ImageView>(
            findViewById(R.id.ivBack),
            findViewById(R.id.ivBack2)
        ).forEach { view ->
            view.singleClick {
                finish()
            }
        }

        // Cross-fade the title bars as the content scrolls up to the list
        findViewById<ConsecutiveScrollerLayout>(R.id.cslContainer)
            .setOnVerticalScrollChangeListener { _, scrollY, _, _ ->
                val percentage = scrollY.toFloat() /
                        (findViewById<RecyclerView>(R.id.rv).top - findViewById<LinearLayout>(R.id.llTitleSlide).height).toFloat()

                // The fade fraction is scrollY over the gap between the list top and the sliding
                // bar height; with the list top at 600px and a 100px bar, scrollY 250 gives 0.5,
                // so both bars are half opaque.
                findViewById<ConstraintLayout>(R.id.cslTitle).alpha = 1 - percentage
                findViewById<LinearLayout>(R.id.llTitleSlide).alpha = percentage
            }
    }

    override fun initObserver() {
        super.initObserver()

        // A refresh replaces the whole list, while moreFunListMore appends the next page to the
        // existing data.
        mViewModel.moreFunList.observe(this) {
            adapter.setList(it)
        }
        mViewModel.moreFunListMore.observe(this) {
            adapter.addData(it)
        }
        mViewModel.loadMoreStatus.observe(this) {
            adapter.setLoadMoreStatus(it)
        }
    }

    override fun initData() {
        super.initData()

        val type = intent.getIntExtra(TYPE_KEY, 0)
        // isRefresh = true loads the first page; pageStateErrorRetryAction calls this again, so a
        // retry after an error also restarts from the first page.
        mViewModel.loadMoreFun(isRefresh = true, type = type)
    }

    private fun initList() {
        adapter = object : SimpleBaseQuickAdapter<HomeDataVipContentEntity, BaseViewHolder>(
            layoutResId = R.layout.list_item_hot_list,
            data = ArrayList(),
        ) {
            override fun convert(holder: BaseViewHolder, item: HomeDataVipContentEntity) {
                val root = holder.itemView

                root.findViewById<ImageView>(R.id.iv_cover).loadImage(item.posterUrl, ImageOptions().apply {
                    // The 10dp corner radius is converted to pixels because ImageOptions takes an
                    // Int pixel value.
                    cornersRadius = 10f.dpToPx().toInt()
                })
                root.findViewById<ImageView>(R.id.ivVipFlag).vipFlag(true, 10f)

                root.findViewById<SadaTextView>(R.id.tv_title).text = item.name

                root.findViewById<SadaTextView>(R.id.tv_desc).text = item.description

                // Tags are comma separated and blank entries are dropped, so "a,,b" gives two
                // labels; at most three are shown, and "a,b" leaves tv_lab3 GONE.
                val tags = item.tags.split(",").filter { it.isNotBlank() }
                val tv1 = root.findViewById<SadaTextView>(R.id.tv_lab1)
                tv1.visibility = if (tags.isNotEmpty()) View.VISIBLE else View.GONE
                val tv2 = root.findViewById<SadaTextView>(R.id.tv_lab2)
                tv2.visibility = if (tags.size > 1) View.VISIBLE else View.GONE
                val tv3 = root.findViewById<SadaTextView>(R.id.tv_lab3)
                tv3.visibility = if (tags.size > 2) View.VISIBLE else View.GONE

                // Every label is reset, to empty text when there is no tag for it, because
                // recycled holders would otherwise keep the previous item's labels.
                tv1.text = tags.getOrNull(0) ?: ""
                tv2.text = tags.getOrNull(1) ?: ""
                tv3.text = tags.getOrNull(2) ?: ""
            }
        }.apply {
            // The next page is requested with isRefresh = false, and the type is read from the
            // Intent again.
            setOnLoadMoreListener {
                val type = intent.getIntExtra(TYPE_KEY, 0)
                mViewModel.loadMoreFun(isRefresh = false, type = type)
            }
        }

        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        // position indexes adapter.data directly, and the type decides between the reader and the
        // player; the event id joins a fixed label and the position, so position 3 gives the label
        // followed by "_3".
        adapter.setOnItemClickListener { _, _, position ->
            val type = intent.getIntExtra(TYPE_KEY, 0)
            if (type == 1) {
                ReportDataHelper.reportEvent(
                    "eventClickRecommend", TemplateReportData(
                        PAGE_ID,
                        "小说瀑布流",
                        position.toString(),
                        "book",
                        adapter.data[position].nameCn
                    )
                )
                ReadActivity.startActivity(
                    this@HotListActivity,
                    adapter.data[position].id,
                    fromPageId = PAGE_ID,
                    fromEventId = "小说瀑布流_" + position,
                    fromAudioId = null
                )
            } else {
                ReportDataHelper.reportEvent(
                    "eventClickRecommend", TemplateReportData(
                        PAGE_ID,
                        "有声书瀑布流",
                        position.toString(),
                        "audio",
                        adapter.data[position].nameCn
                    )
                )
                PlayActivity.startActivity(
                    this@HotListActivity,
                    adapter.data[position].id,
                    null,
                    PAGE_ID,
                    "有声书瀑布流_" + position,
                    null
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        changeStatusBarDarkMode(true)
        // onPageStart here and onPageEnd in onPause bracket each visible interval under PAGE_ID.
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun providePageStateContainer(): View = findViewById<ConsecutiveScrollerLayout>(R.id.cslContainer)
    /**
     * An error retry reruns initData, which reloads from the first page.
     */
    override fun pageStateErrorRetryAction() = initData()

    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        // The visit event pairs pageInTime with the current time as the leave time and sends "0"
        // for any referrer extra that was not supplied.
        ReportDataHelper.reportEvent(
            eventId = "eventPageVisit", reportData = PageLeaveReportData(
                PAGE_ID,
                if (PAGE_ID == "audioMemberPage") "会员专区页-有声书列表" else "会员专区页-小说列表",
                pageInTime.toString(),
                System.currentTimeMillis().toString(),
                intent.getStringExtra(FROM_PAGE_ID_KEY) ?: "0",
                intent.getStringExtra(FROM_EVENT_ID_KEY) ?: "0",
                "0",
                intent.getStringExtra(FROM_AUDIO_ID_KEY) ?: "0"
            )
        )
    }
}
