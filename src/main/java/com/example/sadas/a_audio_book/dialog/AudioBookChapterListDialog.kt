/*
 * Shows an audio book's chapter list in a bottom dialog, paged through
 * AudioBookChapterListViewModel. initData requests the first page with a sort code (2 when the
 * sort icon is selected, 1 otherwise), load-more requests later pages with the same code, and
 * observers either replace or append the adapter data. LiveEventBus events and
 * PlayManager.playState move the playing highlight and the pause state between rows by mutating
 * items and notifying only the changed positions. Toggling the sort disables the clicked control
 * until onPageLoadSuccess enables both controls again. The window animation is cleared in onStop
 * and restored 500 ms after onResume.
 */
package com.example.sadas.a_audio_book.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_audio_book.viewmodel.AudioBookChapterListViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.brvah.SimpleBaseQuickAdapter
import com.example.sadas.entity.MediaSubEpisodeIndexInfo
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getScreenHeight
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.isCharge
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.ext.singleClick
import com.example.sadas.room.SadaDatabase
import com.example.sadas.store.userId
import com.example.sadas.utils.MillisecondCalculator
import com.example.sadas.view.SadaTextView
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 音频书-章节列表dialog
 */

class AudioBookChapterListDialog : BaseVmDialogFragment<AudioBookChapterListViewModel>() {

    companion object {

        private const val MEDIA_ID_KEY = "media_id_key"

        /**
         * The media id travels only through the arguments bundle, and every fetch and play-record
         * lookup reads it back from there.
         */
        fun newInstance(mediaId: String): AudioBookChapterListDialog {
            return AudioBookChapterListDialog().apply {
                arguments = Bundle().apply {
                    putString(MEDIA_ID_KEY, mediaId)
                }
            }
        }
    }

    //章节列表适配器
    private lateinit var adapter: BaseQuickAdapter<MediaSubEpisodeIndexInfo, BaseViewHolder>

    //点击子集回调事件处理
    var onSubEpisodeClickListener: ((String, String, Int) -> Unit)? = null

    //毫秒转换器
    val millisecondCalculator = MillisecondCalculator(false)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Animation and bottom gravity are set on the window's attributes before super inflates
        // the layout.
        dialog?.window?.run {
            attributes = dialog?.window?.attributes?.apply {
                windowAnimations = R.style.UpInOutDownAnimation
                gravity = Gravity.BOTTOM
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView() {
        //章节列表
        adapter = object : SimpleBaseQuickAdapter<MediaSubEpisodeIndexInfo, BaseViewHolder>(
            R.layout.item_sub_episode_index,
            data = arrayListOf()
        ) {
            // The colours are resolved once per adapter from the current top activity. Orange
            // marks the playing row and the grays mark all other rows.
            private val colorLightOrange =
                getColorCompat(SadaActivityManager.topActivity, R.color.text_color_seven)
            private val colorMediumGray =
                getColorCompat(SadaActivityManager.topActivity, R.color.text_color_eight)
            private val colorDarkGray =
                getColorCompat(SadaActivityManager.topActivity, R.color.text_color_five)

            // Every widget is styled from item.inPlayed, so one flag change plus notifyItemChanged
            // repaints the whole row.
            override fun convert(holder: BaseViewHolder, item: MediaSubEpisodeIndexInfo) {
                holder.itemView.run {
                    findViewById<SadaTextView>(R.id.tvSubEpisodeDuration).setTextColor(
                        if (item.inPlayed) colorLightOrange else colorMediumGray
                    )
                    // millisecondCalculator is one shared instance that is mutated on each bind,
                    // so its text fields are read straight after setting millisecond, before any
                    // other row reuses it.
                    findViewById<SadaTextView>(R.id.tvSubEpisodeDuration).text =
                        millisecondCalculator.apply {
                            millisecond = item.duration
                        }.run { "$hourText:$minuteText:$secondText" }

                    findViewById<SadaTextView>(R.id.tvSubEpisodeName).setTextColor(
                        if (item.inPlayed) colorLightOrange else colorDarkGray
                    )
                    findViewById<SadaTextView>(R.id.tvSubEpisodeName).text = item.name
                    findViewById<SadaTextView>(R.id.tvTitleSplit).setTextColor(
                        if (item.inPlayed) colorLightOrange else colorDarkGray
                    )
                    findViewById<SadaTextView>(R.id.tvSubEpisodeIndex).setTextColor(
                        if (item.inPlayed) colorLightOrange else colorDarkGray
                    )
                    // The item's index is filled into the sub_episode_index_text format string.
                    findViewById<SadaTextView>(R.id.tvSubEpisodeIndex).text =
                        String.format(getString(R.string.sub_episode_index_text), item.index)

                    findViewById<ImageView>(R.id.ivSubEpisodePlayCount).setImageResource(
                        if (item.inPlayed) R.drawable.ic_play_count_orange else R.drawable.ic_play_count_gray
                    )
                    findViewById<View>(R.id.viewSubEpisodePlayCountDivider).setBackgroundColor(
                        if (item.inPlayed) colorLightOrange else colorMediumGray
                    )
                    findViewById<SadaTextView>(R.id.tvSubEpisodePlayCount).setTextColor(
                        if (item.inPlayed) colorLightOrange else colorMediumGray
                    )
                    findViewById<SadaTextView>(R.id.tvSubEpisodePlayCount).text = item.playCount

                    findViewById<LottieAnimationView>(R.id.lavSubEpisodePlaying).visibility =
                        if (item.inPlayed) View.VISIBLE else View.GONE

                    // The animation is only driven while it is visible, and pauseState comes from
                    // the PlayManager.playState observer.
                    if (findViewById<LottieAnimationView>(R.id.lavSubEpisodePlaying).visibility == View.VISIBLE) {
                        if (item.pauseState) {
                            findViewById<LottieAnimationView>(R.id.lavSubEpisodePlaying).pauseAnimation()
                        } else {
                            findViewById<LottieAnimationView>(R.id.lavSubEpisodePlaying).playAnimation()
                        }
                    }

                    // The bought/charge icon appears only on charged rows that are not playing. It
                    // shows a check when bought and the money icon otherwise.
                    findViewById<ImageView>(R.id.ivSubEpisodeBoughtState).visibility =
                        if (!item.inPlayed && item.viewMode.isCharge) View.VISIBLE else View.GONE
                    findViewById<ImageView>(R.id.ivSubEpisodeBoughtState).setImageResource(
                        if (item.bought) R.drawable.ic_checked else R.drawable.ic_money
                    )

                    // Progress text appears only on non-playing rows that have some progress or
                    // have finished once. A finished row shows the completed text. Otherwise, for
                    // example, 1000 ms shows the below-one-second text and 1001 ms is formatted as
                    // hours, minutes and seconds.
                    findViewById<SadaTextView>(R.id.tvSubEpisodePlayedInfo).visibility =
                        if (!item.inPlayed && (item.alreadyPlayTime > 0 || item.playCompleteOnce)) View.VISIBLE else View.GONE
                    findViewById<SadaTextView>(R.id.tvSubEpisodePlayedInfo).text =
                        if (item.playCompleteOnce) getStringCompat(
                            context,
                            R.string.already_play_complete_once_text
                        )
                        else if (item.alreadyPlayTime <= 1000) getStringCompat(
                            context,
                            R.string.below_one_second_text
                        ) else {
                            millisecondCalculator.apply {
                                millisecond = item.alreadyPlayTime
                            }.run {
                                String.format(
                                    getStringCompat(
                                        context,
                                        R.string.already_play_time_text
                                    ), "$hourText:$minuteText:$secondText"
                                )
                            }
                        }
                }
            }
        }.apply {
            // Later pages reuse the media id (empty if absent) and the current sort code, so
            // appended rows follow the same order as the first page.
            setOnLoadMoreListener {
                mViewModel.fetchMorePageRecommendDataList(
                    arguments?.getString(MEDIA_ID_KEY, "") ?: "",
                    if (requireView().findViewById<ImageView>(R.id.ivSortType).isSelected) 2 else 1
                )
            }
        }

        // The adapter is lateinit, so it must be assigned here before any observer or listener
        // reads adapter.data.
        requireView().findViewById<RecyclerView>(R.id.rvMediaSubEpisodeIndexList).adapter = adapter
        // The click passes the row's id, albumSubsetNameCn and adapter position. Nothing happens
        // when no listener is set.
        adapter.setOnItemClickListener { _, _, position ->
            onSubEpisodeClickListener?.invoke(
                adapter.data[position].id,
                adapter.data[position].albumSubsetNameCn,
                position
            )
        }
    }

    override fun initData() {
        // Returns without fetching only when arguments is null. A missing key still yields the
        // empty default.
        mViewModel.fetchFirstPageSubEpisodeIndexDataList(
            arguments?.getString(MEDIA_ID_KEY, "") ?: return,
            if (requireView().findViewById<ImageView>(R.id.ivSortType).isSelected) 2 else 1
        )
    }

    override fun initObserver() {
        // A first page replaces the whole list, which also serves a sort change, while later pages
        // are appended.
        mViewModel.subEpisodeIndexFirstPageData.observe(this) { list ->
            adapter.setList(list)
        }

        mViewModel.subEpisodeIndexMorePageData.observe(this) { list ->
            adapter.addData(list)
        }

        mViewModel.loadMoreStatus.observe(this) { status ->
            adapter.setLoadMoreStatus(status)
        }

        //切换正在播放的子集
        LiveEventBus.get("switch_media_to_play", String::class.java).observe(this) { mediaId ->
            adapter.data.find { it.inPlayed }?.apply {
                inPlayed = false
                // The previous playing row's progress is refreshed from the Room play record keyed
                // by media id, sub-episode id and userId, called directly inside the observer. If
                // there is no record, its old values stay.
                SadaDatabase.instance.mediaPlayRecordDao().getMediaPlayRecord(
                    arguments?.getString(MEDIA_ID_KEY, "") ?: "", id, userId
                )?.let { playRecord ->
                    playCompleteOnce = playRecord.playCompleteOnce
                    alreadyPlayTime = playRecord.playProgressTime
                }
                adapter.notifyItemChanged(adapter.data.indexOf(this))
            }
            // If the new id is not among the loaded rows, no row is highlighted after the switch.
            adapter.data.find { it.id == mediaId }?.apply {
                inPlayed = true
                adapter.notifyItemChanged(adapter.data.indexOf(this))
            }
        }

        //打开购买弹窗时关闭音频书子集列表
        LiveEventBus.get("open_buy_vip_or_sub_episode_media_dialog", Boolean::class.java)
            .observe(this) {
                // Any value posted on this event dismisses the list.
                dismiss()
            }

        //音频书播放状态
        PlayManager.playState.observe(this) { playState ->
            adapter.data.find { it.inPlayed }?.apply {
                // Any state other than playing marks the playing row as paused. Other rows are not
                // touched.
                pauseState = playState != PlayManager.PLAY_STATE_PLAYING
                adapter.notifyItemChanged(adapter.data.indexOf(this))
            }
        }
    }

    override fun initListener() {

        // The icon and the label both toggle the sort.
        listOf(
            requireView().findViewById<ImageView>(R.id.ivSortType),
            requireView().findViewById<SadaTextView>(R.id.tvSortType)
        ).forEach { view ->
            view.singleClick {

                // The icon's selected flag is the only stored sort state, and initData and
                // load-more both derive the sort code from it.
                requireView().findViewById<ImageView>(R.id.ivSortType).isSelected =
                    !requireView().findViewById<ImageView>(R.id.ivSortType).isSelected

                requireView().findViewById<SadaTextView>(R.id.tvSortType).setText(
                    if (requireView().findViewById<ImageView>(R.id.ivSortType).isSelected) R.string.sort_desc_text
                    else R.string.sort_asc_text
                )

                // The list is refetched from the first page with the new code.
                initData()

                // Only the clicked control is disabled, which blocks repeat toggles while the page
                // loads.
                view.isEnabled = false
            }
        }
    }

    override fun providePageStateContainer(): View {
        // Loading and error states are shown over the RecyclerView.
        return requireView().findViewById<RecyclerView>(R.id.rvMediaSubEpisodeIndexList)
    }

    override fun onPageLoadSuccess() {
        // Both sort controls are re-enabled here, regardless of which one was disabled.
        listOf(
            requireView().findViewById<ImageView>(R.id.ivSortType),
            requireView().findViewById<SadaTextView>(R.id.tvSortType)
        ).forEach { it.isEnabled = true }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // Full width (-1) and 78% of the screen height. With no top activity the 1920 fallback
            // gives 1497 px.
            setLayout(
                -1,
                ((SadaActivityManager.topActivity?.let { getScreenHeight(it) } ?: 1920) * 0.78).toInt()
            )
        }
    }

    override fun onStop() {
        super.onStop()
        dialog?.window?.run {
            // With the animation cleared, hiding the window while stopped plays no transition.
            setWindowAnimations(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // The slide animation is restored after 500 ms. If the view is null, nothing is scheduled
        // and the animation stays cleared.
        view?.postDelayed({
            dialog?.window?.run {
                setWindowAnimations(R.style.UpInOutDownAnimation)
            }
        }, 500L)
    }

    @SuppressLint("CommitTransaction")
    fun show(manager: FragmentManager) {
        // Always uses a fixed fragment tag.
        super.show(manager, "MediaSubEpisodeListDialogFragment")
    }

    override fun layoutRes(): Int = R.layout.dialog_audio_book_chapter_list

    override fun viewModelClass(): Class<AudioBookChapterListViewModel> =
        AudioBookChapterListViewModel::class.java
}
