/*
 * Shows a vertically paged feed of short videos in a ViewPager2: the home feed in general, or the
 * episodes of dramas when hosted in ShortVideoDetailActivity. The view model delivers batches
 * through LiveData, and each observer appends them to the shared videoList that the pager adapter
 * reads, then notifies the adapter. The page-change callback requests more once the user is within
 * five pages of the end. In the drama case it uses the id list from fetchAllVideoMediaIdList to
 * choose which drama to load next. Locked episodes go through showUnlockVideoDialog, which leads
 * either to a VIP purchase or to a reward ad. Both end in fetchUpdateUnlockSpecificVideoList,
 * whose result fills in the empty url of the matching items.
 */
package com.example.sadas.a_short_video.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_short_video.adapter.ShortVideoPagerAdapter
import com.example.sadas.a_short_video.dialog.BuyVipShortVideoDialog
import com.example.sadas.a_short_video.viewmodel.ShortVideoListViewModel
import com.example.sadas.a_ttadv.dialog.BuyVipLookAdvTipDialog
import com.example.sadas.a_ttadv.request.TTAdManagerHolder
import com.example.sadas.a_ttadv.request.loadRewardAd
import com.example.sadas.base.AdBaseViewModel
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.dialog.BuyVipSuccessDialogFragment
import com.example.sadas.dialog.PrivacyPolicyAgreeDialogFragment
import com.example.sadas.entity.VideoInfo
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.payFor
import com.example.sadas.ext.showToast
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.AdButtonReportData
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.Bus
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.ToastUtils
import com.example.sadas.utils.getSpValue
import com.example.sadas.view.SadaVideoPlayer
import com.lzx.starrysky.utils.orDef

/** 短视频列表片
 * */

class ShortVideoListFragment : BaseVmFragment<ShortVideoListViewModel>(){
    /**
     * Created in initView and created again each time the orientation-change event calls initView.
     * It is built over videoList, so observers append to the list first and then notify it.
     */
    private lateinit var adapter: ShortVideoPagerAdapter
    /**
     * Single list behind the pager. Code in this class only appends to it or changes items in
     * place, so earlier positions stay put for the index arithmetic below.
     */
    private val videoList = ArrayList<VideoInfo>()
    /**
     * Triggers loading ahead of the user. In the drama list it loads the next drama; in the home
     * feed it loads the next page.
     */
    private val onVideoPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The threshold is itemCount minus five. With 20 items, selecting position 15 or
                // later triggers a request. With five or fewer items the threshold is zero or
                // below, so every selection triggers one.
                val totalCount = (requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).adapter?.itemCount?:0)-5
                if (position >= totalCount) {
                    // The drama after the one being watched is found in allVideoMediaIdList,
                    // wrapping back to the first id after the last.
                    if (isSpecificShortVideoList()) {
                        val currentVideoId = videoList.getOrNull(position)?.videoId
                        val videoIdList = mViewModel.allVideoMediaIdList
                        val currentIndex = videoIdList.indexOf(currentVideoId)
                        // With ids [a, b, c] and current id c (index 2), nextIndex is 0, which
                        // gives a. An id not in the list gives indexOf -1, so nextIndex becomes 0.
                        // An empty list makes size - 1 equal -1, which also gives 0, and
                        // getOrNull(0) then returns null, so nothing is fetched.
                        val nextIndex = if (currentIndex == videoIdList.size - 1) {
                            0
                        } else {
                            currentIndex + 1
                        }
                        val nextVideoId = videoIdList.getOrNull(nextIndex)
                        // Nothing is fetched when the only candidate is the current drama (a
                        // one-entry list) or when that drama's episodes are already in videoList.
                        // This keeps later selections near the end from asking for a drama that
                        // has already loaded.
                        if (nextVideoId != null && nextVideoId != currentVideoId) {
                            val currentPagePlayVideo =
                                videoList.firstOrNull { it.videoId == nextVideoId }
                            if (currentPagePlayVideo == null) {
                                mViewModel.fetchMoreSpecificVideoList(nextVideoId)
                            }
                        }
                    } else {
                        // The home feed has no per-drama order, so it simply asks for the next
                        // page.
                        mViewModel.fetchMorePageHomeVideoList()
                    }
                }
            }
        }

    /**
     * The pager is handed to the base fragment as the view over which page states are shown.
     */
    override fun providePageStateContainer(): View? {
        return requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent)
    }

    /**
     * Retry repeats whichever first request the hosting activity selects in initData.
     */
    override fun pageStateErrorRetryAction() {
        initData()
    }

    override fun initView() {
        // The current page is read before the adapter is replaced and restored afterwards, so a
        // rebuild after an orientation change keeps the user on the same video. On the first call
        // this is 0.
        val currentIndex = requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).currentItem
        // The adapter receives the reporting source ids and the isMain flag from the arguments.
        // isMain is false when the arguments are absent.
        adapter = ShortVideoPagerAdapter(
            this,
            videoList,
            arguments?.getString(FROM_PAGE_ID_KEY),
            arguments?.getString(FROM_EVENT_ID_KEY),
            arguments?.getString(FROM_VIDEO_ID_KEY),
            arguments?.getBoolean(IS_MAIN_KEY, false) ?: false
        )
        requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).adapter=adapter
        // One page on each side is kept created, so the neighbouring videos exist before the user
        // swipes to them.
        requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).offscreenPageLimit = 1
        requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).setCurrentItem(currentIndex,false)
    }

    /**
     * The hosting activity alone decides between the drama request and the home feed request.
     */
    override fun initData() {
        if (isSpecificShortVideoList()) {
            // In drama mode, no request is made when the arguments carry no video id.
            arguments?.getString(VIDEO_ID_KEY)?.let {
                mViewModel.fetchSpecificVideoList(it)
            }
        } else {
            mViewModel.fetchFirstPageHomeVideoList()
        }
    }

    override fun initListener() {
        requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).registerOnPageChangeCallback(onVideoPageChangeCallback)
    }

    override fun initObserver() {
        // First page of the home feed: append it and redraw the whole list.
        mViewModel.homeFirstPageVideoList.observe(this) {
            videoList.addAll(it)
            adapter.notifyDataSetChanged()
        }
        // Later pages announce only the new range, which starts at the old size. For example, 20
        // existing items plus 10 new ones gives an insert at 20 with count 10.
        mViewModel.homeMorePageVideoList.observe(this) {
            videoList.addAll(it)
            adapter.notifyItemRangeInserted(videoList.size - it.size, it.size)
        }
        // Episodes of the requested drama. After they arrive, the full drama id list is requested
        // so the paging callback can move on to the following drama.
        mViewModel.specificVideoList.observe(this) {
            videoList.addAll(it)
            if (isSpecificShortVideoList()) { mViewModel.fetchAllVideoMediaIdList(arguments?.getBoolean(IS_LANDSCAPE_VIDEO_KEY)?:false) }
            val fromSubEpisodeVideoId = arguments?.getString(FROM_SUB_EPISODE_VIDEO_ID_KEY)
            // With no source episode, the pager stays on its current page and only redraws.
            if (fromSubEpisodeVideoId.isNullOrEmpty()) {
                adapter.notifyDataSetChanged()
            } else {
                val requestSubEpisodeVideoId: VideoInfo?
                if (arguments?.getBoolean(CONTINUE_PLAY_FROM_SUB_EPISODE_VIDEO_KEY).orDef()) {
                    requestSubEpisodeVideoId = it.firstOrNull { video ->
                        video.subEpisodeVideoId == fromSubEpisodeVideoId
                    }
                    //fromSubEpisodeVideoProgressKey
                    requestSubEpisodeVideoId?.apply {
                        currentPlayProgress = arguments?.getLong(FROM_SUB_EPISODE_VIDEO_PROGRESS_KEY)?:0
                    }
                    // The page is the episode's index within this delivered batch.
                    requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).setCurrentItem(it.indexOf(requestSubEpisodeVideoId),false)
                } else {
                    requestSubEpisodeVideoId = it.firstOrNull { video ->
                        video.subEpisodeVideoId == fromSubEpisodeVideoId
                    }
                    // Otherwise playback moves to the episode after the source. A source at index
                    // 3 gives page 4. A source not in the batch gives -1 + 1, which is page 0.
                    val nextIndex = it.indexOf(requestSubEpisodeVideoId) + 1
                    requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).setCurrentItem(nextIndex,false)
                }
                adapter.notifyDataSetChanged()
            }
        }
        // Once the drama id list has arrived, the near-end check is run again for the current
        // page. A selection made before the list existed could not pick a next drama, because
        // indexOf had nothing to search.
        mViewModel.allVideoMediaIdRequestSuccess.observe(this){
            val currentIndex = requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).currentItem
            val totalCount = (requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).adapter?.itemCount?:0)-5
            if (currentIndex >= totalCount) { onVideoPageChangeCallback.onPageSelected(requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).currentItem) }
        }
        // Episodes of the following drama are appended at the end and announced as an inserted
        // range, as with home feed pages.
        mViewModel.moreSpecificVideoList.observe(this) {
            videoList.addAll(it)
            adapter.notifyItemRangeInserted(videoList.size - it.size, it.size)
        }
        // For each returned episode, the still-locked copy in videoList is found by an empty url
        // and matching drama and episode ids, and its url is filled in. An unmatched entry ends
        // only its own iteration through the labelled return.
        mViewModel.updateUnlockSpecificVideoList.observe(this) {
            it.forEach unlockVideo@ { updateUnlockVideo ->
                val unLockVideo = videoList.firstOrNull { video ->
                    video.url.isEmpty() && updateUnlockVideo.videoId == video.videoId && updateUnlockVideo.subEpisodeVideoId == video.subEpisodeVideoId
                }?: return@unlockVideo
                unLockVideo.apply {
                    this.url = updateUnlockVideo.url
                }
            }
            // Posted once after all urls are copied, for whatever listens on this event. The
            // adapter itself is not notified here.
            Bus.get("short_video_unlock_state_reset",Boolean::class.java).post(true)
        }
        Bus.get("sada_pay_success", String::class.java).observe(this) {
            // Acts only in the drama list, and only when payFor(it) gives "1" or "3". "1" shows
            // the VIP success dialog, posted to the pager's queue; "3" shows a toast on the top
            // activity.
            if (!isSpecificShortVideoList() || !(payFor(it) == "1"||payFor(it) == "3")) return@observe
            if (payFor(it) == "1") {
                requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent).post {
                    BuyVipSuccessDialogFragment.newInstance(false)
                        .show(childFragmentManager, "BuyVipSuccessDialogFragment")
                }
            } else {
                SadaActivityManager.getTopActivity()?.apply {
                    showToast(this, R.string.pay_success_text)
                }
            }
            // Refreshes unlock state for the video last passed to showUnlockVideoDialog. While
            // that is still null, nothing is requested.
            nowUnlockVideoInfo?.videoId?.apply {
               mViewModel.fetchUpdateUnlockSpecificVideoList(this)
            }
        }
        //登录&登出状态改变时
        Bus.get("user_login_state_changed",Boolean::class.java).observe(this) { isLogin ->
            if (!isSpecificShortVideoList()) return@observe
            // Login state can change which episodes are unlocked, so the drama named in the
            // arguments is queried again. The event's value is not used.
            arguments?.getString(VIDEO_ID_KEY)?.apply {
                mViewModel.fetchUpdateUnlockSpecificVideoList(this)
            }
        }
        //切换屏幕方向时
        Bus.get("change_land_scape_play_container",Boolean::class.java).observe(this) {
            // Rebuilds the adapter for the new play container. initView carries the current page
            // across the rebuild.
            initView()
        }
    }

    /**
     * 非详情页列表时关闭状态栏深色模式
     * */
    override fun onResume() {
        super.onResume()
        if (!isSpecificShortVideoList()) {
            (context as? BaseVmActivity<*>)?.changeStatusBarDarkMode(false)
        }
    }

    override fun layoutRes() = R.layout.fragment_short_video_list

    override fun viewModelClass() = ShortVideoListViewModel::class.java

    /**
     * Moves forward one page with animation, or jumps to the first page without animation when
     * already on the last. With 10 items, position 4 goes to 5 and position 9 goes to 0. An empty
     * pager gives totalCount -1, so it also takes the jump branch.
     */
    fun switchToNextVideo() {
        LogHelper.e("-------切换到下一集")
        val shortVideoContentVpDetail =
            requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent)
        val currentPosition = shortVideoContentVpDetail.currentItem
        val totalCount = (shortVideoContentVpDetail.adapter?.itemCount ?: 0) - 1
        if (currentPosition >= totalCount) {
            shortVideoContentVpDetail.setCurrentItem(0, false)
        } else {
            shortVideoContentVpDetail.setCurrentItem(shortVideoContentVpDetail.currentItem + 1)
        }
    }

    /**
     * Jumps with animation to the episode whose sub-episode id matches, searching the list held by
     * the attached adapter. An id not in that list leaves the page unchanged.
     */
    fun switchToTargetVideo(subEpisodeVideoId: String) {
        val vpShortVideoContent = requireView().findViewById<ViewPager2>(R.id.vpShortVideoContent)
        val pagerAdapter = vpShortVideoContent.adapter as ShortVideoPagerAdapter
        val videoList = pagerAdapter.videoList
        val targetVideoInfo = videoList.firstOrNull {
            it.subEpisodeVideoId == subEpisodeVideoId
        }?: return
        vpShortVideoContent.setCurrentItem(videoList.indexOf(targetVideoInfo))
    }

    /**
     * Kept so that a later payment event can refresh unlock state for this video's drama.
     */
    private var nowUnlockVideoInfo: VideoInfo? = null
    /**
     * Whether the activity is landscape is captured before switching to portrait, so every path
     * that closes a dialog or shows an ad can restore landscape and post the container-change
     * event. viewMode 2 goes straight to the VIP purchase dialog. Any other mode shows the ad tip
     * dialog, whose callback value chooses between watching an ad (1) and buying VIP (2).
     */
    fun showUnlockVideoDialog(requestUnlockVideoInfo: VideoInfo, videoPlayer: SadaVideoPlayer) {
        val fullScreenFlag = activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        nowUnlockVideoInfo = requestUnlockVideoInfo
        (context as? ShortVideoDetailActivity)?.switchToPortrait()
        if (requestUnlockVideoInfo.viewMode == 2) {
            context?.apply a@ {
                if (!isLogin()) {
                    // apply is inline, so the return after starting login leaves
                    // showUnlockVideoDialog entirely, and no dialog is shown.
                    LoginActivity.startActivity(this)
                    return
                }
                val buyVipShortVideoDialog = BuyVipShortVideoDialog.newInstance(
                    requestUnlockVideoInfo.videoId,
                    requestUnlockVideoInfo.subEpisodeVideoId,
                    requestUnlockVideoInfo.dramaNameCn,
                    requestUnlockVideoInfo.index.toString(),
                    arguments?.getString(FROM_PAGE_ID_KEY),
                    arguments?.getString(FROM_EVENT_ID_KEY),
                    arguments?.getString(FROM_VIDEO_ID_KEY)
                )
                // When the user started in landscape, closing the purchase dialog restores
                // landscape. The posted event makes this fragment rebuild its adapter.
                buyVipShortVideoDialog.onDismissListener = {
                    if (fullScreenFlag) {
                        buyVipShortVideoDialog.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        Bus.get("change_land_scape_play_container",Boolean::class.java).post(true)
                    }
                }
                buyVipShortVideoDialog.show(childFragmentManager)
            }
        } else {
            // reportFunc sends an ad button event carrying the drama name, episode name and index,
            // and the value the dialog passes back.
            BuyVipLookAdvTipDialog.lookAdv(0, clickReportType = {
                ReportDataHelper.reportEvent(
                    "eventAdButton",
                    AdButtonReportData(
                        "video",
                        requestUnlockVideoInfo.dramaNameCn,
                        requestUnlockVideoInfo.dramaSubsetNameCn,
                        requestUnlockVideoInfo.index.toString(),
                        it.toString()
                    )
                )
            }, buttonType = {
                when (it) {
                    // Choice 1: orientation is restored first, then the view model's adSwitch
                    // decides through its callback whether a reward ad may be shown.
                    1 -> {
                        if (fullScreenFlag) {
                            this@ShortVideoListFragment.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            Bus.get("change_land_scape_play_container",Boolean::class.java).post(true)
                        }
                        (this.mViewModel as AdBaseViewModel).adSwitch(2, 2,
                            callBack = {flag->
                                if (flag) {
                                    SadaActivityManager.getTopActivity()?.apply {
                                        with(requestUnlockVideoInfo) {
                                            // An ad is loaded only with the stored privacy
                                            // agreement and advIsStartSuccess set to true. Without
                                            // the agreement, the privacy dialog is shown instead.
                                            // Without advIsStartSuccess, a toast appears and
                                            // TTAdManagerHolder.init is called.
                                            if (getSpValue("agree_privacy_policy_key", false)) {
                                                if (advIsStartSuccess.value == true) {
                                                    // The first callback reports loading: on success the
                                                    // player is paused, and on failure a toast is shown.
                                                    // The second reports the reward: once earned, unlock
                                                    // state is refreshed for this drama; otherwise a
                                                    // toast is shown.
                                                    loadRewardAd(this@apply, 2,this.videoId,this.subEpisodeVideoId,{
                                                        if (it) {
                                                            videoPlayer.pause()
                                                        } else {
                                                            ToastUtils.showToast(this@apply, getStringCompat(this@apply,R.string.adv_load_error_text))
                                                        }
                                                    },{isGetReward->
                                                        if (isGetReward) {
                                                            mViewModel.fetchUpdateUnlockSpecificVideoList(this.videoId)
                                                        } else {
                                                            ToastUtils.showToast(this@apply, getStringCompat(this@apply,R.string.not_get_award_text))
                                                        }
                                                    })
                                                } else {
                                                    ToastUtils.showToast(this@apply, getStringCompat(this@apply,R.string.be_acquiring_adv_text))
                                                    TTAdManagerHolder.init(this@apply)
                                                }
                                            } else {
                                                PrivacyPolicyAgreeDialogFragment.newInstance()
                                                    .show(this@apply.supportFragmentManager)
                                            }
                                        }
                                    }
                                } else {
                                    // flag false: a toast says the free uses are spent, then the
                                    // same login check and purchase dialog as viewMode 2 follow.
                                    // Here return@a ends only the apply block.
                                    ToastUtils.showToast(SadaActivityManager.getTopActivity(), getStringCompat(SadaActivityManager.getTopActivity(),R.string.free_times_already_use_finish_text))
                                    context?.apply a@ {
                                        if (!isLogin()) {
                                            LoginActivity.startActivity(this)
                                            return@a
                                        }
                                        val buyVipShortVideoDialog = BuyVipShortVideoDialog.newInstance(
                                            requestUnlockVideoInfo.videoId,
                                            requestUnlockVideoInfo.subEpisodeVideoId,
                                            requestUnlockVideoInfo.dramaNameCn,
                                            requestUnlockVideoInfo.index.toString(),
                                            arguments?.getString(FROM_PAGE_ID_KEY),
                                            arguments?.getString(FROM_EVENT_ID_KEY),
                                            arguments?.getString(FROM_VIDEO_ID_KEY)
                                        )
                                        buyVipShortVideoDialog.onDismissListener = {
                                            if (fullScreenFlag) {
                                                buyVipShortVideoDialog.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                                Bus.get("change_land_scape_play_container",Boolean::class.java).post(true)
                                            }
                                        }
                                        buyVipShortVideoDialog.show(childFragmentManager)
                                    }
                                }
                            }
                        )
                    }
                    // Choice 2 opens the purchase dialog behind the same login check. return@a
                    // ends only the apply block.
                    2 -> {
                        context?.apply a@ {
                            if (!isLogin()) {
                                LoginActivity.startActivity(this)
                                return@a
                            }
                            val buyVipShortVideoDialog = BuyVipShortVideoDialog.newInstance(
                                requestUnlockVideoInfo.videoId,
                                requestUnlockVideoInfo.subEpisodeVideoId,
                                requestUnlockVideoInfo.dramaNameCn,
                                requestUnlockVideoInfo.index.toString(),
                                arguments?.getString(FROM_PAGE_ID_KEY),
                                arguments?.getString(FROM_EVENT_ID_KEY),
                                arguments?.getString(FROM_VIDEO_ID_KEY)
                            )
                            buyVipShortVideoDialog.onDismissListener = {
                                if (fullScreenFlag) {
                                    buyVipShortVideoDialog.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    Bus.get("change_land_scape_play_container",Boolean::class.java).post(true)
                                }
                            }
                            buyVipShortVideoDialog.show(childFragmentManager)
                        }
                    }
                }
            })
        }
    }

    /**
     * Drama mode depends only on the type of the hosting activity, not on the arguments, and every
     * branch on it above follows from that.
     */
    private fun isSpecificShortVideoList() = context is ShortVideoDetailActivity

    companion object {
        private const val VIDEO_ID_KEY = "video_id_key"
        private const val IS_LANDSCAPE_VIDEO_KEY = "is_landscape_video_key"
        private const val FROM_SUB_EPISODE_VIDEO_ID_KEY = "from_sub_episode_video_id_key"
        private const val CONTINUE_PLAY_FROM_SUB_EPISODE_VIDEO_KEY =
            "continue_play_from_sub_episode_video_key"
        private const val FROM_SUB_EPISODE_VIDEO_PROGRESS_KEY =
            "from_sub_episode_video_progress_key"
        private const val FROM_PAGE_ID_KEY = "from_page_id_key"
        private const val FROM_EVENT_ID_KEY = "from_event_id_key"
        private const val FROM_VIDEO_ID_KEY = "from_video_id_key"
        private const val IS_MAIN_KEY = "is_main_key"
        /**
         * A null progress is stored as 0, and a null continue flag goes through orDef. videoId is
         * read only in drama mode. The landscape flag is passed on to fetchAllVideoMediaIdList
         * when the drama list arrives.
         */
        fun newInstance(
            fromPageId: String?,
            fromEventId: String?,
            fromVideoId: String?,
            videoId: String? = null,
            isLandscapeVideo: Boolean = false,
            fromSubEpisodeVideoId: String? = null,
            fromSubEpisodeVideoProgress: Long? = null,
            continuePlayFromSubEpisodeVideo: Boolean? = null,
            isMain: Boolean = false
        ) =
            ShortVideoListFragment().apply {
                arguments = Bundle().apply {
                    putString(VIDEO_ID_KEY, videoId)
                    putBoolean(IS_LANDSCAPE_VIDEO_KEY, isLandscapeVideo)
                    putString(FROM_SUB_EPISODE_VIDEO_ID_KEY, fromSubEpisodeVideoId)
                    putLong(FROM_SUB_EPISODE_VIDEO_PROGRESS_KEY, fromSubEpisodeVideoProgress ?: 0)
                    putBoolean(
                        CONTINUE_PLAY_FROM_SUB_EPISODE_VIDEO_KEY,
                        continuePlayFromSubEpisodeVideo.orDef()
                    )
                    putString(FROM_PAGE_ID_KEY, fromPageId)
                    putString(FROM_EVENT_ID_KEY, fromEventId)
                    putString(FROM_VIDEO_ID_KEY, fromVideoId)
                    putBoolean(IS_MAIN_KEY, isMain)
                }
            }
    }
}
