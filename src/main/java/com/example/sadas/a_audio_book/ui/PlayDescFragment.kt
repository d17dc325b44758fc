/*
 * Shows the player page's description panel, with the current episode's cover, VIP badge, name,
 * update rule and description, above a right-to-left row of series entries for the media it was
 * created with. The media id goes into the arguments bundle in newInstance. initData asks the view
 * model for that media's series, and the series observer marks the entry whose seriesResourceId
 * equals the id before filling the adapter. Tapping an entry moves the selection and posts the
 * chosen series id on the "select_audio_book_series" bus. Tapping the introduction area reports a
 * click and opens the detail screen for the currently playing media.
 */
package com.example.sadas.a_audio_book.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.a_audio_book.entity.AudioBookSeriesEntity
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_audio_book.viewmodel.PlayDescViewModel
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.vipFlag
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PlayPageClickReportData
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView
import com.jeremyliao.liveeventbus.LiveEventBus

class PlayDescFragment : BaseVmFragment<PlayDescViewModel>() {

    /**
     * Index into seriesAdapter.data of the highlighted entry, starting at 0; the click handler
     * clears the entry at this index before moving it.
     */
    var curPosition = 0
    /**
     * Assigned in initView; the series observer calls setList on it, so initView must run before
     * series data is delivered.
     */
    private lateinit var seriesAdapter: BaseQuickAdapter<AudioBookSeriesEntity, BaseViewHolder>

    companion object {
        private const val MEDIA_ID_KEY = "media_id_key"
        // The id stored here is read back twice: by initData to fetch series, and by the series
        // observer to pick the initial selection.
        fun newInstance(mediaId: String): PlayDescFragment {
            val fragment = PlayDescFragment()
            val bundle = Bundle()
            bundle.putString(MEDIA_ID_KEY, mediaId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun viewModelClass(): Class<PlayDescViewModel> = PlayDescViewModel::class.java

    override fun layoutRes(): Int = R.layout.fragment_play_desc

    override fun initView() {
        super.initView()
        seriesAdapter = object :
            BaseQuickAdapter<AudioBookSeriesEntity, BaseViewHolder>(R.layout.item_series, mutableListOf()) {
            // Each row shows its entity's isSelected flag as the view's selected state and formats
            // sortNum into the series label resource.
            override fun convert(holder: BaseViewHolder, item: AudioBookSeriesEntity) {
                holder.itemView.findViewById<SadaTextView>(R.id.tvSeries).isSelected =
                    item.isSelected
                holder.itemView.findViewById<SadaTextView>(R.id.tvSeries).text = String.format(
                    getString(R.string.audio_book_sortNum_text),
                    item.sortNum
                )
            }
        }
        // With right-to-left direction, a direction-aware layout manager places the first entry at
        // the right edge.
        requireView().findViewById<RecyclerView>(R.id.rvSeries).layoutDirection =
            View.LAYOUT_DIRECTION_RTL
        requireView().findViewById<RecyclerView>(R.id.rvSeries).adapter = seriesAdapter
        // Tapping entry 5 while 2 is selected clears and redraws 2, sets curPosition to 5, selects
        // and redraws 5, then posts entry 5's seriesResourceId. Tapping the selected entry clears
        // and reselects it, so it stays selected and its id is posted again.
        seriesAdapter.setOnItemClickListener { _, _, position ->
            this.seriesAdapter.data[curPosition].isSelected = false
            seriesAdapter.notifyItemChanged(curPosition)
            curPosition = position
            this.seriesAdapter.data[curPosition].isSelected = true
            seriesAdapter.notifyItemChanged(curPosition)
            LiveEventBus.get("select_audio_book_series", String::class.java)
                .post(this.seriesAdapter.data[curPosition].seriesResourceId)
        }
    }

    override fun initListener() {
        requireView().findViewById<ConstraintLayout>(R.id.clMediaIntroductionContainer)
            .singleClick {
                // The tap does nothing until PlayManager has current episode info.
                PlayManager.currentPlayMediaSubEpisodeInfo.value?.let { bean ->
                    ReportDataHelper.reportEvent(
                        "eventPlayPageClick",
                        PlayPageClickReportData(
                            "introduction",
                            "audio",
                            bean.albumNameCn,
                            bean.albumSubsetNameCn,
                            bean.index.toString()
                        )
                    )
                    // The detail screen opens for PlayManager's playing media, not for the id in
                    // this fragment's arguments.
                    AudioBookDetailActivity.startActivity(
                        context,
                        PlayManager.currentPlayMediaId,
                        "playPage",
                        null,
                        PlayManager.currentPlayMediaId
                    )
                }
            }

    }

    override fun initData() {
        super.initData()
        arguments?.let {
            // A missing or empty id hides the series row and requests nothing.
            val mediaId = it.getString(MEDIA_ID_KEY) ?: ""
            if (mediaId.isNotEmpty()) {
                mViewModel.getSeries(mediaId)
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvSeries).visibility =
                    View.GONE
            }
        }
    }

    override fun initObserver() {
        mViewModel.seriesListData.observe(this) {
            requireView().findViewById<RecyclerView>(R.id.rvSeries).visibility =
                if (it.size > 0) View.VISIBLE else View.GONE
            // An empty list hides the row and leaves the adapter's earlier contents in place.
            if (it.size == 0) return@observe
            // Select the series entry matching the media this fragment was opened with
            curPosition =
                it.indexOfFirst {
                    it.seriesResourceId == (arguments?.getString(
                        MEDIA_ID_KEY
                    ) ?: "")
                }
            // The flag is set on the entity before setList, so convert draws that entry as
            // selected.
            if (curPosition >= 0) it[curPosition].isSelected = true else curPosition = 0
            seriesAdapter.setList(it)
        }
        // Runs on each change of the playing episode and redraws all the episode fields from the
        // new value.
        PlayManager.currentPlayMediaSubEpisodeInfo.observe(this) {
            // The 20dp corner radius is converted to pixels and truncated to an Int.
            requireView().findViewById<ImageView>(R.id.ivMediaImage).loadImage(it.mediaImageUrl,
                ImageOptions().apply { setCornersRadius(20f.dpToPx().toInt()) })
            requireView().findViewById<ImageView>(R.id.ivVipFlag)
                .vipFlag(it.needVip, 20F)
            requireView().findViewById<SadaTextView>(R.id.tvMediaName).text = it.mediaName
            requireView().findViewById<SadaTextView>(R.id.tvMediaUpdateRule).text = it.mediaUpdateRule
            requireView().findViewById<SadaTextView>(R.id.tvMediaDesc).text = it.mediaDesc
        }
    }
}
