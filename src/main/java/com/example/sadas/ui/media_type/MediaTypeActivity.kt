/*
 * Shows a list of media categories next to a fragment that lists the media of the selected
 * category, filtered by a three-way status tab. initData asks the view model to fetch; the
 * observer fills the adapter, picks the category named by the intent's anchor id (or the first
 * one) and hands it to updateSelectMediaType. That method moves the isSelected flag in the adapter
 * data, which is the shared record of the current category, then calls updateMediaStatusFilter to
 * push the category id and status to the fragment. Selection and filter changes rely on the
 * fragment field having been assigned in initView. Resume and pause bracket page timing for the
 * reporting helper.
 */
package com.example.sadas.ui.media_type

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.entity.MediaTypeInfo
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.ChangeTypeReportData
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.view.SadaTextView

class MediaTypeActivity : BaseVmActivity<MediaTypeViewModel>() {
    /**
     * The adapter's data list holds the isSelected flags, and the selection and filter methods
     * read the current category from it.
     */
    private lateinit var adapter: BaseQuickAdapter<MediaTypeInfo, BaseViewHolder>

    /**
     * Assigned inside the add transaction in initView and read by updateMediaStatusFilter on every
     * category or tab change.
     */
    private lateinit var mediaListInMediaTypeFragment: MediaListInMediaTypeFragment

    override fun layoutRes(): Int {
        return R.layout.activity_media_type
    }

    override fun viewModelClass(): Class<MediaTypeViewModel> {
        return MediaTypeViewModel::class.java
    }

    override fun initView() {
        changeStatusBarDarkMode(true)
        // Each row is rebound by notifyItemChanged after a selection change, so its colour always
        // follows the item's current isSelected value.
        adapter = (object : BaseQuickAdapter<MediaTypeInfo, BaseViewHolder>(R.layout.item_type) {
            override fun convert(holder: BaseViewHolder, item: MediaTypeInfo) {
                val mediaInfoItemView = holder.itemView
                val tvTypeName = mediaInfoItemView.findViewById<SadaTextView>(R.id.tvTypeName)
                tvTypeName.text = item.name
                tvTypeName.setTextColor(
                    getColorCompat(
                        this@MediaTypeActivity,
                        if (item.isSelected) {
                            R.color.text_color_seven
                        } else {
                            R.color.text_color_five
                        }
                    )
                )
                // Ignoring taps on the already selected row keeps the filter from being reset to 0
                // and the change event from being reported again.
                mediaInfoItemView.singleClick {
                    if (item.isSelected) {
                        // 已选中，不再响应点击
                        return@singleClick
                    }

                    updateSelectMediaType(item)
                }
            }
        })

        val rvMediaTypeList = findViewById<RecyclerView>(R.id.rvMediaTypeList)
        rvMediaTypeList.adapter = adapter
        // The field is captured through also, so the reference is usable right away, even before
        // the committed transaction has run.
        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.flSubTypeContentContainer,
                MediaListInMediaTypeFragment.newInstance().also { mediaListInMediaTypeFragment = it },
                "MediaListInMediaTypeFragment"
            )
            .commitAllowingStateLoss()
    }

    override fun initData() {
        mViewModel.fetchMediaTypeList()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).singleClick {
            finish()
        }

        // Status codes 0, 1 and 2 pair with tvAll, tvInUpdate and tvFinished, and the same value
        // goes to the fragment.
        findViewById<SadaTextView>(R.id.tvAll).singleClick {
            updateMediaStatusFilter(0)
        }

        findViewById<SadaTextView>(R.id.tvInUpdate).singleClick {
            updateMediaStatusFilter(1)
        }

        findViewById<SadaTextView>(R.id.tvFinished).singleClick {
            updateMediaStatusFilter(2)
        }

    }

    override fun initObserver() {
        mViewModel.mediaTypeList.observe(this) { list ->
            adapter.setList(list)

            // If no item has the anchor id, the first item is selected, and an empty list returns
            // without any selection or fragment reload.
            val selectedMediaTypeId = intent.getStringExtra(ANCHOR_TYPE_ID_KEY).orEmpty()
            val selectItem = list.find { mediaTypeInfo -> mediaTypeInfo.id == selectedMediaTypeId } ?: list.firstOrNull() ?: return@observe
            updateSelectMediaType(selectItem)
        }
    }

    override fun providePageStateContainer(): View {
        return findViewById<ConstraintLayout>(R.id.clContent)
    }

    /**
     * Re-running the fetch sets the loading state again before the new request.
     */
    override fun pageStateErrorRetryAction() {
        initData()
    }

    /**
     * 更新选中的媒体分类
     */
    fun updateSelectMediaType(beSelectedMediaTypeInfo: MediaTypeInfo) {
        // The old selection must be found before the new item is flagged; otherwise find could
        // return the new item when it comes earlier in the list, and the old flag would never be
        // cleared.
        val beUnSelectedMediaTypeInfo = adapter.data.find { mediaTypeInfo -> mediaTypeInfo.isSelected }
        // 取消选中之前选中的分类
        beUnSelectedMediaTypeInfo?.let { mediaTypeInfo ->
            mediaTypeInfo.isSelected = false
            adapter.notifyItemChanged(adapter.data.indexOf(beUnSelectedMediaTypeInfo))
        }
        // 选中点击的分类
        beSelectedMediaTypeInfo.isSelected = true
        adapter.notifyItemChanged(adapter.data.indexOf(beSelectedMediaTypeInfo))

        // Switching category always resets the status filter to the all tab.
        updateMediaStatusFilter(0)

        ReportDataHelper.reportEvent("eventClickChangeList", ChangeTypeReportData(beSelectedMediaTypeInfo.nameCn))
    }

    /**
     * The tab highlights are updated first. When no item is flagged, the first item's id is used,
     * and an empty adapter returns before the fragment is called.
     */
    private fun updateMediaStatusFilter(mediaStatus: Int) {
        findViewById<SadaTextView>(R.id.tvAll).isSelected = mediaStatus == 0
        findViewById<SadaTextView>(R.id.tvInUpdate).isSelected = mediaStatus == 1
        findViewById<SadaTextView>(R.id.tvFinished).isSelected = mediaStatus == 2

        mediaListInMediaTypeFragment
            .resetData(
                adapter.data.find { mediaTypeInfo -> mediaTypeInfo.isSelected }?.id ?: adapter.data.firstOrNull()?.id ?: return,
                mediaStatus
            )
    }

    override fun onResume() {
        super.onResume()
        // Starts page timing on each resume and pairs with the onPageEnd call in onPause.
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        // The source page and event ids fall back to "0" when the launching caller passed null.
        ReportDataHelper.reportEvent(
            "eventPageVisit",
            PageLeaveReportData(
                PAGE_ID,
                "分类列表页",
                pageInTime.toString(),
                System.currentTimeMillis().toString(),
                intent.getStringExtra(FROM_PAGE_ID_KEY) ?: "0",
                intent.getStringExtra(FROM_EVENT_ID_KEY) ?: "0",
                "0",
                "0"
            )
        )

    }

    companion object {
        private const val ANCHOR_TYPE_ID_KEY = "anchor_type_id_key"
        private const val FROM_PAGE_ID_KEY = "from_page_id_key"
        private const val FROM_EVENT_ID_KEY = "from_event_id_key"

        private const val PAGE_ID = "listPage"

        /**
         * Does nothing when context is null. The nullable source ids are stored as given, and
         * onPause replaces them with "0".
         */
        fun startActivity(
            context: Context?,
            anchorTypeId: String,
            fromPageId: String?,
            fromEventId: String?
        ) {
            context?.let {
                context.startActivity(Intent(context, MediaTypeActivity::class.java).apply {
                    putExtra(ANCHOR_TYPE_ID_KEY, anchorTypeId)
                    putExtra(FROM_PAGE_ID_KEY, fromPageId)
                    putExtra(FROM_EVENT_ID_KEY, fromEventId)
                })
            }
        }
    }
}
