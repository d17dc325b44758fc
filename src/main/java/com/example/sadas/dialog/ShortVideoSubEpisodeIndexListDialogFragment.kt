/*
 * A dialog that lists the episode entries of one video. It sits at the bottom of the screen, or on
 * the end edge in landscape. newInstance stores the video id, the landscape flag and the
 * originating sub-episode id in the arguments, and every later step reads them back from there.
 * initView chooses the background and builds the adapter. initData asks ShortVideoListViewModel
 * for the list of that video id. The observer marks the entry the dialog was opened from and hands
 * the list to the adapter. Item taps go to onSubEpisodeIndexClickListener and do not close the
 * dialog. onStart sizes the window from the longer side of the screen.
 */
package com.example.sadas.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_short_video.viewmodel.ShortVideoListViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.entity.VideoInfo
import com.example.sadas.ext.getScreenHeight
import com.example.sadas.ext.getScreenWidth
import com.example.sadas.ext.isCharge
import com.example.sadas.ext.singleClick
import com.example.sadas.view.SadaTextView
import com.lzx.starrysky.utils.orDef
import kotlin.math.max

class ShortVideoSubEpisodeIndexListDialogFragment :
    BaseVmDialogFragment<ShortVideoListViewModel>() {

    companion object {
        private const val VIDEO_ID_KEY = "video_id_key"
        private const val IS_LANDSCAPE_MODE_KEY = "is_landscape_video_key"
        private const val FROM_SUB_EPISODE_VIDEO_ID_KEY = "from_sub_episode_video_id_key"
        fun newInstance(
            videoId: String,
            isLandscapeMode: Boolean,
            fromSubEpisodeVideoId: String
        ): ShortVideoSubEpisodeIndexListDialogFragment {
            // Values go into the arguments bundle rather than fields, so they are still available
            // if the framework recreates the fragment.
            return ShortVideoSubEpisodeIndexListDialogFragment().apply {
                val bd = Bundle()
                bd.putString(VIDEO_ID_KEY, videoId)
                bd.putBoolean(IS_LANDSCAPE_MODE_KEY, isLandscapeMode)
                bd.putString(FROM_SUB_EPISODE_VIDEO_ID_KEY, fromSubEpisodeVideoId)
                arguments = bd
            }
        }
    }

    override fun viewModelClass(): Class<ShortVideoListViewModel> = ShortVideoListViewModel::class.java

    /**
     * This is assigned in initView. The observer calls setList on it, so a list delivered before
     * initView has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseQuickAdapter<VideoInfo, BaseViewHolder>
    /**
     * This receives the tapped VideoInfo. The dialog stays open, so closing it is left to the
     * host.
     */
    var onSubEpisodeIndexClickListener: ((VideoInfo) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Landscape slides in from the right and anchors to END. Otherwise the sheet rises from
        // the bottom.
        dialog?.window?.let { window ->
            val params = dialog?.window?.attributes
            params?.windowAnimations =
                if (isLandscapeMode()) R.style.RightInOutLeftAnimation else R.style.UpInOutDownAnimation
            params?.gravity = if (isLandscapeMode()) Gravity.END else Gravity.BOTTOM
            window.attributes = params
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initListener() {}

    override fun initView() {
        // The background drawable is chosen by the same flag that picks the window edge.
        requireView().findViewById<ConstraintLayout>(R.id.clRoot)
            .setBackgroundResource(
                if (isLandscapeMode()) {
                    R.drawable.shape_solid_bg_color_three_left_top_bottom_15
                } else {
                    R.drawable.shape_solid_bg_color_three_top_left_right_15
                }
            )
        adapter = object : BaseQuickAdapter<VideoInfo, BaseViewHolder>(
            R.layout.item_short_video_sub_episode_index,
            mutableListOf()
        ) {
            override fun convert(holder: BaseViewHolder, item: VideoInfo) {
                // The container's selected state and the Lottie indicator both follow isPlaying,
                // so only the playing entry shows both.
                holder.itemView.findViewById<ConstraintLayout>(R.id.clVideoIndexContainer).isSelected =
                    item.isPlaying

                // Visibility and enabled state come from separate fields. A charged item with an
                // empty url shows a disabled lock, and a free item hides the lock whatever its
                // url.
                holder.itemView.findViewById<ImageView>(R.id.ivLockState).visibility =
                    if (item.viewMode.isCharge) VISIBLE else GONE

                holder.itemView.findViewById<ImageView>(R.id.ivLockState).isEnabled =
                    item.url.isNotEmpty()

                holder.itemView.findViewById<SadaTextView>(R.id.tvVideoIndexText).text =
                    item.index.toString()

                holder.itemView.findViewById<LottieAnimationView>(R.id.lavVideoPlaying).visibility =
                    if (item.isPlaying) VISIBLE else GONE

                // The click handler is set again on every bind, so a recycled holder reports the
                // item it now shows.
                holder.itemView.singleClick {
                    onSubEpisodeIndexClickListener?.invoke(item)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvShortVideoSubEpisodeIndexList).adapter =
            adapter
    }

    override fun initData() {
        // If the id is missing, the request is sent with an empty string.
        mViewModel.fetchSpecificVideoList(arguments?.getString(VIDEO_ID_KEY).orEmpty())
    }

    override fun initObserver() {
        // Only the first match is flagged, and the flag is set on the list's own objects. If the
        // originating id is absent or matches nothing, no entry shows as playing.
        mViewModel.specificVideoList.observe(this) {
            // Mark the episode the dialog was opened from as playing
            it.firstOrNull { video ->
                video.subEpisodeVideoId == arguments?.getString(FROM_SUB_EPISODE_VIDEO_ID_KEY)
            }?.isPlaying = true
            adapter.setList(it)
        }
    }

    override fun providePageStateContainer(): View? {
        // The list view itself is given to the base class as the page state area.
        return requireView().findViewById(R.id.rvShortVideoSubEpisodeIndexList)
    }

    override fun pageStateErrorRetryAction() {
        // A retry simply requests the same video id again.
        initData()
    }

    override fun onStart() {
        super.onStart()
        // When there is no top activity, the size falls back to 1080 by 1920.
        val width = SadaActivityManager.getTopActivity()?.getScreenWidth() ?: 1080
        val height = SadaActivityManager.getTopActivity()?.getScreenHeight() ?: 1920
        if (isLandscapeMode()) {
            // Using max takes the long side whatever the orientation. For a 1080 by 2340 screen,
            // landscape width is 0.46 × 2340 = 1076 and portrait height is 0.5 × 2340 = 1170.
            dialog?.window?.setLayout((0.46 * max(width, height)).toInt(), WindowManager.LayoutParams.MATCH_PARENT)
        } else {
            dialog?.window?.setLayout((WindowManager.LayoutParams.MATCH_PARENT), (0.5 * max(width, height)).toInt())
        }
    }

    override fun onStop() {
        super.onStop()
        // The window animation is cleared while stopped and put back from onResume after 500 ms.
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onResume() {
        super.onResume()
        // Re-enable the window animation once the dialog is back on screen
        view?.postDelayed({
            // The animation is picked by the same flag as in onCreateView, so it matches the edge
            // the window is anchored to.
            dialog?.window?.setWindowAnimations(if (isLandscapeMode()) R.style.RightInOutLeftAnimation else R.style.UpInOutDownAnimation)
        }, 500)
    }

    fun show(manager: FragmentManager) {
        super.show(manager, "ShortVideoSubEpisodeIndexListDialogFragment")
    }

    /**
     * The flag is read from the arguments on every call, so placement, background, size and
     * animation stay consistent after the fragment is recreated.
     */
    private fun isLandscapeMode() = arguments?.getBoolean(IS_LANDSCAPE_MODE_KEY).orDef()

    override fun layoutRes(): Int = R.layout.dialog_short_video_sub_episode_list

}
