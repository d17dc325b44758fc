/*
 * Shows a bottom dialog where the user picks several chargeable episodes of one video and pays for
 * them in one order. initData asks the view model for the episode list. The list observer
 * preselects the episode the dialog was opened from, fills the adapter and refreshes the summary.
 * Taps on rows or on the select-all control flip the isSelect flags on the VideoInfo items the
 * adapter holds, and updateSelectUI derives the select-all state, count and total from those
 * flags. The buy area sends the selected ids and indexes to the view model, and payment events
 * from LiveEventBus either close the dialog or offer to pay again.
 */
package com.example.sadas.a_short_video.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_short_video.viewmodel.ShortVideoListViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.dialog.PayRetentionDialogFragment
import com.example.sadas.entity.VideoInfo
import com.example.sadas.ext.getScreenHeight
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.isCharge
import com.example.sadas.ext.payFor
import com.example.sadas.ext.payFrom
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.typeface.SADA_NUMBER_TYPEFACE
import com.example.sadas.view.SadaTextView
import com.jeremyliao.liveeventbus.LiveEventBus
import java.math.BigDecimal

class BunchBuyShortVideoDialogFragment : BaseVmDialogFragment<ShortVideoListViewModel>() {

    companion object {
        /**
         * Every value is stored as a string under a fixed key, and initData, the observers and
         * updateSelectUI read it back, so the price stays text until updateSelectUI parses it.
         */
        fun newInstance(

            videoId: String,

            videoPoster: String,

            fromSubEpisodeVideoId: String,

            singleVideoPrice: String,

            targetName: String

        ): BunchBuyShortVideoDialogFragment {

            return BunchBuyShortVideoDialogFragment().apply {

                arguments = Bundle().apply {

                    putString("video_id_key", videoId)

                    putString("video_poster_key", videoPoster)

                    putString("from_sub_episode_video_id_key", fromSubEpisodeVideoId)

                    putString("single_video_price_key", singleVideoPrice)

                    putString("target_name_key", targetName)

                }

            }

        }

    }

    private lateinit var adapter: BaseQuickAdapter<VideoInfo, BaseViewHolder>

    override fun onCreateView(

        inflater: LayoutInflater,

        container: ViewGroup?,

        savedInstanceState: Bundle?

    ): View? {

        // The window attributes are set before super inflates the view, so the dialog sits at the
        // bottom and uses the up/down animation.
        dialog?.window?.apply {

            attributes = attributes?.apply {

                windowAnimations = R.style.UpInOutDownAnimation

                gravity = Gravity.BOTTOM

            }

        }

        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun initView() {

        requireView().findViewById<TextView>(R.id.tvPayMoney).typeface = SADA_NUMBER_TYPEFACE

        // The adapter starts empty and gets its rows only from setList in the specificVideoList
        // observer.
        adapter = object : BaseQuickAdapter<VideoInfo, BaseViewHolder>(

            R.layout.item_bunch_buy_short_video,

            arrayListOf()

        ) {

            override fun convert(holder: BaseViewHolder, item: VideoInfo) {

                holder.itemView.findViewById<ConstraintLayout>(R.id.clVideoIndexContainer).isSelected = item.isSelect

                holder.itemView.findViewById<ImageView>(R.id.ivLockState).apply {

                    visibility = if (item.viewMode.isCharge) View.VISIBLE else View.GONE

                    isEnabled = item.url.isNotEmpty()

                }

                holder.itemView.findViewById<SadaTextView>(R.id.tvVideoIndexText).text = item.index.toString()

                holder.itemView.singleClick {

                    // Only rows that are neither bought nor carrying a url toggle on tap, and
                    // other taps are ignored.
                    if (!item.isBuy && item.url.isEmpty()) {

                        item.isSelect = !item.isSelect

                        updateSelectUI()

                    }

                }

            }

        }

        requireView().findViewById<RecyclerView>(R.id.rvShortVideoSubEpisodeIndexList).apply {

            adapter = this@BunchBuyShortVideoDialogFragment.adapter

        }

    }

    override fun initData() {

        // A missing video id is sent as an empty string because of orEmpty.
        mViewModel.fetchSpecificVideoList(arguments?.getString("video_id_key").orEmpty())

    }

    override fun initListener() {

        arrayOf(

            requireView().findViewById<View>(R.id.ivSelectAllState),

            requireView().findViewById<View>(R.id.tvSelectAllText)

        ).forEach {

            it.singleClick {

                // The new state is the opposite of the select-all icon, read before updateSelectUI
                // rewrites it. When the icon is selected, every chargeable row without a url is
                // cleared, and otherwise every such row is selected.
                adapter.data.filter { it.viewMode.isCharge && it.url.isEmpty() }.forEach {

                    it.isSelect = !requireView().findViewById<ImageView>(R.id.ivSelectAllState).isSelected

                }

                updateSelectUI()

            }

        }

        requireView().findViewById<View>(R.id.clBuyContainer).singleClick {

            // This is filled as a side effect inside the joinToString lambda, and each index is
            // followed by a comma. For example, rows with indexes 3 and 5 give "3,5," here and
            // "idA,idB" as the ids.
            var selectVideoIndexes = ""

            val selectVideoIds = adapter.data.withIndex().filter { (_, videoInfo) ->

                videoInfo.viewMode.isCharge && videoInfo.url.isEmpty() && videoInfo.isSelect

            }.joinToString(separator = ",") {

                selectVideoIndexes = "$selectVideoIndexes${it.value.index},"

                it.value.subEpisodeVideoId

            }

            // With nothing selected, no order is requested.
            if (selectVideoIds.isEmpty()) return@singleClick

            // "3" is the same payFor value the pay-success observer checks, and "video" is the
            // payFrom value the cancel and failed observers check. A missing target name is sent
            // as "0".
            mViewModel.fetchCreateOrder(

                selectVideoIds,

                "3",

                "video",

                true,

                arguments?.getString("target_name_key") ?: "0",

                selectVideoIndexes

            )

        }

    }

    override fun initObserver() {

        mViewModel.specificVideoList.observe(this) {

            // The matching item is flagged before setList, so it is drawn already selected. Only
            // the first chargeable, url-less row with the opening sub-episode id is picked.
            it.firstOrNull { it.subEpisodeVideoId == arguments?.getString("from_sub_episode_video_id_key") && it.viewMode.isCharge && it.url.isEmpty() }?.isSelect = true

            adapter.setList(it)

            updateSelectUI()

        }

        LiveEventBus.get("sada_pay_success", String::class.java).observe(this) {

            SadaActivityManager.getTopActivity()?.showToast(R.string.pay_success_text)

            // Only a payment whose payFor is "3", the value used by fetchCreateOrder here, closes
            // the dialog, but the toast shows for every success.
            if (it.payFor() == "3") {

                dismiss()

            }

        }

        // A cancelled or failed video payment offers to continue paying
        arrayOf("sada_pay_cancel", "sada_pay_failed").forEach {

            LiveEventBus.get(it, String::class.java).observe(this) {

                if (it.payFrom() == "video") {

                    PayRetentionDialogFragment.newInstance(arrayListOf(arguments?.getString("video_poster_key").orEmpty())).apply {

                        onContinuePayClickListener = {

                            // Clicking again reruns the buy handler with the current selection and
                            // requests a new order.
                            this@BunchBuyShortVideoDialogFragment.requireView().findViewById<View>(R.id.clBuyContainer).performClick()

                        }

                    }.show(childFragmentManager)

                }

            }

        }

    }

    override fun providePageStateContainer(): View {

        // The loading and error states are drawn over the episode list.
        return requireView().findViewById<RecyclerView>(R.id.rvShortVideoSubEpisodeIndexList)

    }

    override fun layoutRes(): Int {

        return R.layout.dialog_bunch_buy_short_video

    }

    override fun viewModelClass(): Class<ShortVideoListViewModel> {

        return ShortVideoListViewModel::class.java

    }

    override fun needInjectLoadingView(): Boolean {

        return true

    }

    override fun onPageLoadSuccess() {

        // The purchase summary is made visible here, once the page has loaded.
        requireView().findViewById<ConstraintLayout>(R.id.clBuyInfoContainer).visibility = View.VISIBLE

    }

    override fun pageStateErrorRetryAction() {

        // A retry repeats the same list request.
        initData()

    }

    override fun onStart() {

        super.onStart()

        dialog?.window?.apply {

            // The height is 78% of the top activity's screen height. With no activity it falls
            // back to 1920, giving (1920 × 0.78).toInt() = 1497 px.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ((SadaActivityManager.getTopActivity()?.getScreenHeight() ?: 1920) * 0.78).toInt())

        }

    }

    override fun onStop() {

        super.onStop()

        // While the dialog is stopped, its window has no animation, so coming back to it does not
        // replay the slide.
        dialog?.window?.setWindowAnimations(0)

    }

    override fun onResume() {

        super.onResume()

        // The up/down animation is set again 500 ms after resume, so it is in place for later
        // dismissal.
        view?.postDelayed({

            dialog?.window?.setWindowAnimations(R.style.UpInOutDownAnimation)

        }, 500)

    }

    fun show(manager: FragmentManager) {

        super.show(manager, "BunchBuyShortVideoDialogFragment")

    }

    /**
     * All rows are redrawn each time. Select-all is marked when no chargeable, url-less row is
     * left unselected, which is also true for an empty list. The total is price × count in
     * BigDecimal, for example "1.50" × 3 gives "4.50". A missing or unparseable price shows
     * "unknown".
     */
    private fun updateSelectUI() {

        adapter.notifyDataSetChanged()

        adapter.data.any { it.viewMode.isCharge && it.url.isEmpty() && !it.isSelect }.let {

            requireView().findViewById<ImageView>(R.id.ivSelectAllState).isSelected = !it

        }

        adapter.data.filter { it.viewMode.isCharge && it.url.isEmpty() && it.isSelect }.let {

            val selectCount = it.size

            val singleVideoPrice = arguments?.getString("single_video_price_key") ?: "unknown"

            val totalMoney = try {

                BigDecimal(singleVideoPrice).multiply(BigDecimal(selectCount)).toString()

            } catch (ignored: Throwable) {

                "unknown"

            }

            requireView().findViewById<SadaTextView>(R.id.tvSelectVideoCountAndMoney).text = String.format(

                context.getStringCompat(R.string.select_video_count_and_money_text),

                selectCount,

                totalMoney

            )

            requireView().findViewById<TextView>(R.id.tvPayMoney).text = totalMoney

        }

    }

}
