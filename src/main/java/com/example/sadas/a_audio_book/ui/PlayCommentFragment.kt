/*
 * Shows a paged list of comments for one media item, each with an optional reply block. The media
 * id stored in the fragment arguments drives the first-page fetch in initData, the load-more
 * requests from the adapter and the error retry. View model LiveData fills the adapter, and
 * comments published elsewhere arrive over LiveEventBus and are put at the top. After every list
 * change the fragment asks the hosting PlayActivity, if there is one, to update the media content
 * height, and getContentHeight works that height out from the list's measured height.
 */
package com.example.sadas.a_audio_book.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.example.sadas.a_audio_book.viewmodel.PlayCommentViewModel
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.SimpleBaseQuickAdapter
import com.example.sadas.entity.MediaCommentInfo
import com.example.sadas.entity.MediaCommentInfo2
import com.example.sadas.ext.getScreenHeight
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.mapper
import com.example.sadas.view.SadaExpandableTextView
import com.example.sadas.view.SadaTextView
import com.jeremyliao.liveeventbus.LiveEventBus

class PlayCommentFragment : BaseVmFragment<PlayCommentViewModel>() {

    companion object {
        private const val MEDIA_ID_KEY = "media_id_key"

        /**
         * Keeps the id in the arguments Bundle, so it is restored with the fragment when the
         * system recreates it.
         */
        fun newInstance(mediaId: String): PlayCommentFragment {
            return PlayCommentFragment().apply {
                arguments = Bundle().apply { putString(MEDIA_ID_KEY, mediaId) }
            }
        }
    }

    /**
     * Assigned in initView; the load-more listener and every observer below use it, so it must
     * exist before any of them fires.
     */
    private lateinit var adapter: BaseQuickAdapter<MediaCommentInfo2, BaseViewHolder>

    override fun layoutRes(): Int {
        return R.layout.fragment_play_comment
    }

    override fun viewModelClass(): Class<PlayCommentViewModel> {
        return PlayCommentViewModel::class.java
    }

    override fun initView() {

        adapter = object : SimpleBaseQuickAdapter<MediaCommentInfo2, BaseViewHolder>(R.layout.item_media_comment, data = mutableListOf()) {
            override fun convert(holder: BaseViewHolder, item: MediaCommentInfo2) {
                val itemView = holder.itemView

                itemView.findViewById<ImageView>(R.id.ivCommentUserHeadPic)
                    .loadImage(item.userHeadPicUrl, ImageOptions().apply {
                        circleCrop = true
                        placeholder = R.drawable.ic_user_head_pic_default
                    })

                // The ivOffice badge is always hidden in these rows, whatever the item holds.
                itemView.findViewById<ImageView>(R.id.ivOffice).visibility = View.GONE
                itemView.findViewById<SadaTextView>(R.id.ivCommentUserName).text = item.userNickname
                itemView.findViewById<SadaTextView>(R.id.ivCommentUserName).setTextColor(
                    itemView.context.getColor(R.color.text_color_one)
                )

                itemView.findViewById<SadaTextView>(R.id.tvCommentTime).text = item.time
                itemView.findViewById<SadaExpandableTextView>(R.id.tvCommentContent).bind(item)
                itemView.findViewById<SadaExpandableTextView>(R.id.tvCommentContent).setContent(item.content)
                itemView.findViewById<SadaTextView>(R.id.tvCommentIp).text = "ip:${item.ipAddress}"

                itemView.findViewById<SadaExpandableTextView>(R.id.tvCommentContentResponse).bind(item.response)
                itemView.findViewById<SadaExpandableTextView>(R.id.tvCommentContentResponse).setContent(item.response.replyContent)
                // Only the container's visibility depends on replyContent; the reply time and ip
                // are still set when the block is hidden.
                itemView.findViewById<ConstraintLayout>(R.id.cslContainerResponse).visibility = if (item.response.replyContent.isNotEmpty()) View.VISIBLE else View.GONE
                itemView.findViewById<SadaTextView>(R.id.tvCommentIpResponse).text = "ip:${item.response.replyIpAddr}"
                itemView.findViewById<SadaTextView>(R.id.tvCommentTimeResponse).text = item.response.replyTime
            }
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            // A missing argument falls back to an empty id through both the default value and
            // orEmpty, so the call never gets null.
            mViewModel.fetchCommentMorePageData(arguments?.getString(MEDIA_ID_KEY, "").orEmpty())
        }
        requireView().findViewById<RecyclerView>(R.id.rvMediaCommentList).adapter = adapter
    }

    override fun initData() {
        mViewModel.fetchCommentFirstPageData(arguments?.getString(MEDIA_ID_KEY, "").orEmpty())
    }

    override fun initObserver() {

        with(mViewModel) {
            loadMoreStatus.observe(this@PlayCommentFragment) {
                adapter.setLoadMoreStatus(it)
            }

            commentFirstPageData.observe(this@PlayCommentFragment) {
                // The first page replaces the whole list, which also covers a retry after an
                // error.
                adapter.setList(it)
                updateHeight()
            }

            commentMorePageData.observe(this@PlayCommentFragment) {
                // Later pages are appended after the rows already shown.
                adapter.addData(it)
                updateHeight()
            }
        }

        LiveEventBus
            .get("publish_comment_success", MediaCommentInfo::class.java)
            .observe(this) {
                // Only SUCCESS and EMPTY insert the new comment at index 0. In any other state,
                // for example while loading or after an error, the event is dropped.
                if (mViewModel.loadContentStatus.value == LoadContentStatus.SUCCESS) {
                    adapter.addData(0, it.mapper())
                    updateHeight()
                } else if (mViewModel.loadContentStatus.value == LoadContentStatus.EMPTY) {
                    // First comment on an empty list: leave the empty state and stop paging
                    adapter.addData(0, it.mapper())
                    updateHeight()
                    // postValue is applied on a later main-thread pass, so these status changes
                    // happen after the row has been added.
                    mViewModel.loadContentStatus.postValue(LoadContentStatus.SUCCESS)
                    mViewModel.loadMoreStatus.postValue(LoadMoreStatus.End)
                }
            }

    }

    /**
     * Both the state container and its parent are hidden, so that neither keeps taking space above
     * the list.
     */
    override fun onPageLoadSuccess() {
        (requireView().findViewById<FrameLayout>(R.id.flLoadPageStateContainer).parent as View).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.flLoadPageStateContainer).visibility = View.GONE
    }

    override fun providePageStateContainer(): View {
        return requireView().findViewById<FrameLayout>(R.id.flLoadPageStateContainer)
    }

    override fun pageStateErrorRetryAction() {
        mViewModel.fetchCommentFirstPageData(arguments?.getString(MEDIA_ID_KEY, "").orEmpty())
    }

    private fun updateHeight() {
        // post waits until the next layout pass, so the RecyclerView height already reflects the
        // new rows. The safe cast makes this do nothing in any other host.
        requireView().findViewById<RecyclerView>(R.id.rvMediaCommentList).post {
            (context as? PlayActivity)?.updateMediaContentHeight()
        }
    }

    /**
     * With a 2000 px screen and a 200 px title, the threshold is 1800. A list 1900 px tall returns
     * 2000, and a list 900 px tall returns 1800. Any state other than SUCCESS returns the full
     * 2000.
     */
    fun getContentHeight(titleHeight: Int): Int {
        return if (mViewModel.loadContentStatus.value == LoadContentStatus.SUCCESS) {
            (SadaApplication.application.getScreenHeight() - titleHeight).let {
                if (requireView().findViewById<RecyclerView>(R.id.rvMediaCommentList).height >= it) {
                    SadaApplication.application.getScreenHeight()
                } else it
            }
        } else {
            SadaApplication.application.getScreenHeight()
        }
    }
}
