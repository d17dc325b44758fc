/*
 * Runs the novel reading screen. Chapters are fetched one at a time through NovelReadViewModel,
 * split into pages and shown in one ViewPager whose adapter is rebuilt after every load.
 * totalDataList and chapList both keep descending chapter index, so a higher pager position means
 * earlier content. A load runs through loadData, the selectedData observer, pagingData, the
 * read_novel_data_paging observer and then setListener, which picks the landing page.
 * dispatchTouchEvent and pListener decide whether a swipe stays inside loaded pages or loads a
 * neighbour chapter. While that load is pending, isConditionSatisfied snaps the pager back.
 */
package com.example.sadas.a_novel.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.example.sadas.a_audio_book.dialog.BuyVipAudioBookDialog
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.a_novel.adapter.BookReadPageAdapter
import com.example.sadas.a_novel.bookStyleConfig
import com.example.sadas.a_novel.dialog.NovelChapterListDialogFragment
import com.example.sadas.a_novel.entity.BookContentEntity
import com.example.sadas.a_novel.entity.NovelContentPage
import com.example.sadas.a_novel.entity.NovelPagingInfo
import com.example.sadas.a_novel.getNovelContentPage
import com.example.sadas.a_novel.isNeedInitNovelTextPaint
import com.example.sadas.a_novel.titleHeight
import com.example.sadas.a_novel.view.UserInputEnabledViewPager
import com.example.sadas.a_novel.viewmodel.NovelReadViewModel
import com.example.sadas.a_ttadv.request.TTAdManagerHolder
import com.example.sadas.a_ttadv.request.advQueue
import com.example.sadas.a_ttadv.request.loadRewardAd
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.dialog.ConfirmDialogConfig
import com.example.sadas.dialog.ConfirmDialogFragment
import com.example.sadas.dialog.PrivacyPolicyAgreeDialogFragment
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.isCharge
import com.example.sadas.ext.novelIsLock
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.BookToAudioReportData
import com.example.sadas.report_data.entity.ClickReportData
import com.example.sadas.report_data.entity.EndPlayReportData
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.StartPlayReportData
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.Bus
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.ToastUtils
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.putSpValue
import com.example.sadas.view.SadaTextView
import com.lihang.ShadowLayout
import com.lzx.starrysky.utils.orDef
import kotlin.UninitializedPropertyAccessException
import kotlin.math.abs

class ReadActivity : BaseVmActivity<NovelReadViewModel>() {
    /**
     * Pages of every loaded chapter, in descending chapter index, exactly as handed to
     * BookReadPageAdapter, so a pager position is an index into this list. Only refreshCurChapter
     * clears it.
     */
    private val chapList = arrayListOf<NovelContentPage>()
    /**
     * Loaded chapter entries, also in descending index order and de-duplicated by novelSubSetId in
     * the selectedData observer. curTotalPosition points at the entry that pagingData splits next.
     */
    private val totalDataList = arrayListOf<BookContentEntity>()

    /**
     * Becomes true when beforePage or afterPage runs and stays true until the finger lifts
     * (ACTION_UP), so one drag triggers at most one neighbour check in onPageScrollStateChanged.
     */
    private var isScroll = false

    /** 是否可以加载下一页 */
    private var isConditionSatisfied = false

    /** 是否已加载上一页 */
    private var isLoadBefore = false
    /**
     * Written by loadData for jumps from selectChapter. The paging observer then lands on the last
     * position of the inserted block, and this flag takes priority over isLoadBefore.
     */
    private var isSelect = false

    /** 左右滑动 */
    private var isRight = false

    /** 是否是滑动 */
    private var isMove = false

    /** 初始坐标点 */
    private var mStartX = 0
    private var mStartY = 0

    /**
     * Index into totalDataList of the chapter the selectedData observer just inserted. pagingData
     * reads it, and refreshCurChapter resets it to 0.
     */
    private var curTotalPosition = 0

    /**
     * Index into mViewModel.chapterList of the chapter being read. loadData treats position 0 of
     * that list as the details entry, so text chapters start at 1.
     */
    private var curChapPosition = 0

    /**
     * Pager position last accepted by onPageSelected. Because of the descending order, beforePage
     * inspects currentItem + 1 and afterPage inspects currentItem - 1.
     */
    private var currentItem = 0
    /**
     * Position to return to when a page change arrives while isConditionSatisfied is false.
     */
    private var lastValidPosition = 0

    /**
     * The four menu animations are created lazily by initMenuAnim on the first toggle and released
     * in onDestroy.
     */
    private var mTopInAnim: Animation? = null
    private var mTopOutAnim: Animation? = null
    private var mBottomInAnim: Animation? = null
    private var mBottomOutAnim: Animation? = null

    private var isCurLock = false

    /**
     * Replaced on every setListener call. Code that can run before the first load, such as the
     * bookshelf observer, must cope with this being unset.
     */
    lateinit var adapter: BookReadPageAdapter

    override fun viewModelClass() = NovelReadViewModel::class.java

    override fun layoutRes() = R.layout.activity_read

    override fun needInjectLoadingView() = true

    override fun hideBar() = false

    /**
     * Copies the launch extras into the view model before asking it to load, and both flags
     * default to false when absent. pageStateErrorRetryAction calls this again to retry.
     */
    override fun initData() {
        super.initData()
        mViewModel.novelId = getStringCompat(intent.getStringExtra(NOVEL_ID))
        mViewModel.openVipStartChapterId = getStringCompat(intent.getStringExtra(CHAPTER_ID))
        mViewModel.initData(
            intent.getBooleanExtra(IS_ADV_REFRESH_KEY, false),
            intent.getBooleanExtra(IS_REFRESH_BOOK_SHELF_KEY, false)
        )
    }

    override fun initObserver() {
        super.initObserver()
        // This observer can fire before the first setListener has created the adapter. The catch
        // keeps that case from crashing, and the toolbar row below is still updated.
        mViewModel.isInBookshelf.observe(this) {
            try{
                adapter.isInBookshelf = mViewModel.isInBookshelf.value == true
                adapter.detailView?.let { adapter.setCollectUi(it, bookStyleConfig) }
            }catch (e: UninitializedPropertyAccessException){
                LogHelper.e("Caught UninitializedPropertyAccessException: ${e.message}")
            }
            // The row's selected state and label show whether the book is already on the shelf.
            findViewById<LinearLayout>(R.id.llAddBookShelf).isSelected = it
            findViewById<SadaTextView>(R.id.tvAddBookShelf).text =
                getStringCompat(
                    if (it)
                        R.string.already_in_book_shelf_text
                    else
                        R.string.add_book_shelf_text
                )
        }

        // The listen-to-book icon is shown only when the book has a non-empty linked album id.
        mViewModel.albumId.observe(this) {
            findViewById<ImageView>(R.id.ivIsCanListenToBook).visibility =
                if (it.isEmpty()) View.GONE else View.VISIBLE
        }

        // Receives a fetched chapter and ignores it if an entry with the same novelSubSetId is
        // already loaded, so repeated loads add no duplicates. Otherwise the chapter goes after
        // the last entry with a larger index. Example: with indexes [7, 5] and a new 6,
        // indexOfLast returns 0, the entry goes to position 1 giving [7, 6, 5], and
        // curTotalPosition becomes 1 before pagingData splits it.
        mViewModel.selectedData.observe(this) {
            if (totalDataList.firstOrNull { data ->
                    data.novelSubSetId == it.novelSubSetId
                } != null) return@observe
            curChapPosition = it.index
            val index = totalDataList.indexOfLast { data ->
                data.index > it.index
            }
            var position = 0
            // No loaded entry has a larger index, so this chapter is the latest loaded and goes to
            // the front.
            if (index == -1) {
                totalDataList.add(0, it)
            } else {
                position = index + 1
                totalDataList.add(position, it)
            }
            curTotalPosition = position
            pagingData()
        }
        // Forwards the event to the bookshelf row's own click handler, so the login and add/remove
        // rules live in one place.
        Bus.observe<Boolean>("read_click_book_shelf", lifecycleOwner = this) {
            findViewById<LinearLayout>(R.id.llAddBookShelf).performClick()
        }
        // A tap on the page toggles the menu unless the page-loading indicator is showing.
        Bus.observe<Boolean>("read_click_view_pager", lifecycleOwner = this) {
            if (mViewModel.pageLoadingShow.value != true) {
                toggleMenu()
            }
        }
        // A left-side tap closes an open menu. Otherwise it animates toward a lower position
        // through afterPage. Nothing happens while loading.
        Bus.observe<Boolean>("read_click_view_pager_left", lifecycleOwner = this) {
            if (mViewModel.pageLoadingShow.value != true) {
                if (findViewById<ShadowLayout>(R.id.slTopMask).visibility == View.VISIBLE) {
                    toggleMenu()
                } else {
                    afterPage(true)
                }
            }
        }
        // A right-side tap closes an open menu, otherwise it goes through beforePage toward higher
        // positions.
        Bus.observe<Boolean>("read_click_view_pager_right", lifecycleOwner = this) {
            if (mViewModel.pageLoadingShow.value == true) return@observe
            if (findViewById<ShadowLayout>(R.id.slTopMask).visibility == View.VISIBLE) {
                toggleMenu()
            } else {
                beforePage(true)
            }
        }
        // Receives the pages of one chapter. loadData locked the pager, so input is re-enabled
        // here unless the menu is open. Pages go after the last page with a larger chapter index,
        // which keeps chapList descending. The adapter is then rebuilt at a landing position
        // chosen from isSelect and isLoadBefore.
        Bus.observe<NovelPagingInfo>("read_novel_data_paging", lifecycleOwner = this) { info ->
            toggleViewPagerScroll()
            val index = chapList.indexOfLast { data ->
                data.index > info.index
            }
            // No loaded page has a larger index, so the new pages go to the front and occupy
            // positions 0 to size - 1.
            if (index == -1) {
                chapList.addAll(0, info.data)
                // 首次进入时跳转到上次阅读的进度
                val i = if (!mViewModel.isJumpProgress){
                    chapList.indexOfFirst {
                        it.progress == mViewModel.progress
                    }.also {
                        mViewModel.isJumpProgress = true
                    }
                }else{
                    -1
                }
                // Without a progress match, the reader lands on the last position of the new
                // block.
                setListener(if (i != -1) i else info.data.size - 1)
            } else {
                // Example: chapter 5 fills positions 0..2 and chapter 4 arrives with 4 pages.
                // indexOfLast returns 2 and the pages fill 3..6. A load before lands at 3, beside
                // chapter 5. A selection or a later-chapter load lands at index + size, the last
                // position of the block, which neighbours the lower-index pages that follow.
                chapList.addAll(index + 1, info.data)
                if (isSelect) {
                    setListener(index + info.data.size)
                } else if (isLoadBefore) {
                    setListener(index + 1)
                } else {
                    setListener(index + info.data.size)
                }
            }
        }
        // Lets adapter pages trigger the same back handling as the system back button.
        Bus.observe<Boolean>("read_act_back", lifecycleOwner = this) {
            onBackPressed()
        }
        // Buying requires login first. When logged in, reportAdv is called with the current
        // chapter position before the purchase dialog is shown.
        Bus.observe<Boolean>("sub_book_vip", lifecycleOwner = this) {
            if (!isLogin()){
                LoginActivity.startActivity(this@ReadActivity)
            }else {
                mViewModel.reportAdv("2",curChapPosition)
                BuyVipAudioBookDialog.newInstance(
                    "bookPlayPage",
                    null,
                    mViewModel.novelId).show(mViewModel.novelId, mViewModel.novelId, mViewModel.novelNameCn, "book", "${curChapPosition}" )
            }
        }

        // Free-read unlock: reportAdv runs first, then adSwitch decides whether free unlocks
        // remain. The reward ad loads only once the privacy policy is agreed and the ad SDK has
        // started. If the SDK has not started, the user is told and initialisation is requested
        // again, so a later tap can succeed. A granted reward restarts the screen on the current
        // chapter.
        Bus.observe<Boolean>("open_free_read_model", lifecycleOwner = this) {
            mViewModel.reportAdv("1",curChapPosition)
            mViewModel.adSwitch(type = 2, value = 3, callBack = {
                if (it) {
                    if (getSpValue("agree_privacy_policy_key", false)) {
                        if (advIsStartSuccess.value == true) {
                            loadRewardAd(
                                this@ReadActivity,
                                3,
                                mViewModel.novelId,
                                mViewModel.curChapId,
                                showCallBackInvoke = { isShowAd ->
                                    if (!isShowAd) {
                                        ToastUtils.showToast(this@ReadActivity, getStringCompat(R.string.adv_load_error_text))
                                    }
                                },
                                successInvoke = { isAward ->
                                    if (isAward) {
                                        refreshActivity()
                                    } else {
                                        ToastUtils.showToast(this@ReadActivity, getStringCompat(R.string.not_get_award_text))
                                    }
                                }
                            )
                        } else {
                            ToastUtils.showToast(this@ReadActivity, getStringCompat(R.string.be_acquiring_adv_text))

                            TTAdManagerHolder.init(this@ReadActivity)
                        }
                    } else {
                        PrivacyPolicyAgreeDialogFragment.newInstance()
                            .show(supportFragmentManager)
                    }
                } else {
                    ToastUtils.showToast(this@ReadActivity, getStringCompat(R.string.free_times_already_use_finish_text))
                }
            })
        }
        // Purchases and login changes can alter which chapters are locked, so both rebuild the
        // whole screen.
        Bus.observe<Boolean>("open_buy_vip_or_sub_episode_refresh_book", lifecycleOwner = this) {
            refreshActivity()
        }
        Bus.observe<Boolean>("user_login_state_changed", lifecycleOwner = this) {
            refreshActivity()
        }


    }

    /**
     * Relaunches this screen on the current chapter id with isAdvRefresh set, then finishes this
     * instance. The original source extras are passed along so page-visit reports keep their
     * origin.
     */
    private fun refreshActivity() {
        LogHelper.e("openVipStartChapterId1 = ${mViewModel.curChapId}")
        startActivity(
            this@ReadActivity,
            mViewModel.novelId,
            true,
            mViewModel.curChapId,
            false,
            fromPageId = intent.getStringExtra("from_page_id_key"),
            fromEventId = intent.getStringExtra("from_event_id_key"),
            fromAudioId = intent.getStringExtra("from_audio_id_key"),
        )
        finish()
    }

    /**
     * Splits the chapter at curTotalPosition into pages. The details entry becomes a single page
     * carrying detailsData and is posted straight to the paging observer at index 0. A text
     * chapter is first written into the hidden title view. After layout, its measured height is
     * compared with the shared titleHeight, and a change sets needInitNovelTextPaint before
     * getNovelContentPage runs.
     */
    private fun pagingData() {
        val item = totalDataList[curTotalPosition]
        if (item.isDetails) {
            val arr = arrayListOf<NovelContentPage>()
            arr.add(
                NovelContentPage(
                    null,
                    null,
                    0,
                    0,
                    0,
                    0,
                    0,
                    "0",
                    null,
                    false,
                    false,
                    false,
                    null,
                    true,
                    0,
                    item.detailsData
                )
            )
            Bus.post(
                "read_novel_data_paging",
                NovelPagingInfo(
                    index = 0,
                    data = arr
                )
            )
        } else {
            // INVISIBLE rather than GONE keeps the view in layout, so its height can still be
            // measured.
            findViewById<SadaTextView>(R.id.tvTitleChild).visibility = View.INVISIBLE
            // Uses the same stored title size that changeTextSize adjusts, with a default of 25.
            findViewById<SadaTextView>(R.id.tvTitleChild).setTextSize(getSpValue("read_title_text_size", 25f))
            findViewById<SadaTextView>(R.id.tvTitleChild).text = item.title
            // post runs after the next layout pass, when the height reflects the new text and
            // size.
            findViewById<SadaTextView>(R.id.tvTitleChild).post {
                if (titleHeight != findViewById<SadaTextView>(R.id.tvTitleChild).height) {
                    isNeedInitNovelTextPaint = true
                    titleHeight = findViewById<SadaTextView>(R.id.tvTitleChild).height
                }
                getNovelContentPage(
                    item,
                    curChapPosition
                )
            }
        }
    }

    /**
     * Installs a fresh adapter over chapList and moves to index. Rebuilding re-enables page
     * changes through isConditionSatisfied and picks up the current bookshelf flag. changeStyle
     * also calls this to redraw pages.
     */
    private fun setListener(index: Int) {
        isConditionSatisfied = true
        adapter = BookReadPageAdapter(this@ReadActivity, chapList)
        adapter.isInBookshelf = mViewModel.isInBookshelf.value == true
        findViewById<UserInputEnabledViewPager>(R.id.pageView).adapter = adapter
        findViewById<UserInputEnabledViewPager>(R.id.pageView).offscreenPageLimit = if (index == 0){
            1
        }else {
            1
        }
        if (index != -1) {
            // After an adapter swap ViewPager already sits at position 0 and does not report
            // selecting its current item, so the listener is called directly to run the selection
            // bookkeeping.
            if (index == 0) {
                pListener.onPageSelected(index)
            } else {
                findViewById<UserInputEnabledViewPager>(R.id.pageView).setCurrentItem(index, false)
            }
        }
    }

    /**
     * Stamps the reading start time and pauses audio playback. It then restores the text size
     * label and style radio before attaching the pager listener.
     */
    override fun initView() {
        super.initView()
        mViewModel.playTime = System.currentTimeMillis()

        PlayManager.pause()

        findViewById<SadaTextView>(R.id.tvContentTextSizeNum).text =
            getSpValue("read_text_size", 16f).toInt().toString()
        // 反转RadioGroup的子View顺序
        findViewById<RadioGroup>(R.id.rgStyle).getChildAt(4 - getSpValue("read_style", 3))
            ?.let {
                (it as RadioButton).isChecked = true
            }
        setBookStyleUi()
        findViewById<UserInputEnabledViewPager>(R.id.pageView).addOnPageChangeListener(pListener)
    }

    /**
     * onPageSelected validates and records the new page, and onPageScrollStateChanged starts the
     * neighbour check when a drag begins.
     */
    private val pListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            // While a neighbour chapter is loading, the change is undone by jumping back to
            // lastValidPosition without animation.
            if (!isConditionSatisfied) {
                currentItem = lastValidPosition
                findViewById<UserInputEnabledViewPager>(R.id.pageView).setCurrentItem(lastValidPosition,false)
            } else {
                lastValidPosition = position
                currentItem = position
                val data = adapter.getData()[currentItem]
                // An empty curChapId means this is the first selection since launch, so only a
                // start event is sent and the reading timer restarts.
                if (mViewModel.curChapId.isEmpty()){
                    ReportDataHelper.reportEvent("eventStartPlay", StartPlayReportData(
                        playType = "book",
                        bookName = mViewModel.novelNameCn,
                        episodeNum = data.curChapNameCn,
                        episodeIndex = data.index.toString(),
                        isVip = isCharge(data.viewModel),
                        episodeCount = "${mViewModel.chapterList.size - 1}"
                    ))
                    mViewModel.playTime = System.currentTimeMillis()
                }else {
                    // Crossing into another chapter closes the previous one with an end event
                    // timed from playTime and opens the new one. It then restarts the timer and
                    // reports an ad view when the new chapter is locked. episodeCount leaves out
                    // chapterList position 0, the details entry.
                    if (mViewModel.curChapId != data.chapterId) {
                        ReportDataHelper.reportEvent("eventStartPlay", StartPlayReportData(
                            playType = "book",
                            bookName = mViewModel.novelNameCn,
                            episodeNum = data.curChapNameCn,
                            episodeIndex = data.index.toString(),
                            isVip = isCharge(data.viewModel),
                            episodeCount = "${mViewModel.chapterList.size - 1}"
                        ))
                        ReportDataHelper.reportEvent("eventEndPlay",
                            EndPlayReportData(
                                playType = "book",
                                bookName = mViewModel.novelNameCn,
                                episodeNum = mViewModel.curChapNameCn,
                                episodeIndex = curChapPosition.toString(),
                                watchTime = "${System.currentTimeMillis() - mViewModel.playTime}",
                                isVip = mViewModel.curChapIsCharge,
                                IsEnd = true,
                                episodeCount = "${mViewModel.chapterList.size - 1}"
                            ))
                        mViewModel.playTime = System.currentTimeMillis()

                        if (novelIsLock(data.viewModel,data.isBuy)) {
                            mViewModel.reportAdv("0", curChapPosition)
                        }
                    }
                }
                // The current-chapter fields are updated only after reporting, so the end event
                // above still describes the chapter being left.
                mViewModel.curChapId = data.chapterId
                mViewModel.curChapNameCn = data.curChapNameCn
                mViewModel.curChapIsCharge = isCharge(data.viewModel)
                // Reading history is saved only when logged in. A locked chapter records progress
                // 0 instead of the page's progress.
                if (isLogin()) {
                    mViewModel.addNovelHistory(if (novelIsLock(chapList[currentItem].viewModel,chapList[currentItem].isBuy)){
                        0
                    }else {
                        chapList[currentItem].progress
                    })
                }

                // curChapPosition follows the page, so beforePage and afterPage compare neighbours
                // against the chapter actually on screen.
                curChapPosition = data.curChapPosition
                isCurLock = novelIsLock(data.viewModel,data.isBuy)
            }
            // Runs on every call, including reverted changes, so the chapter buttons always match
            // curChapPosition.
            setBeforeAfterBtn()
        }

        override fun onPageScrollStateChanged(state: Int) {
            // State 1 is ViewPager's dragging state. Only the first drag of a gesture that moved
            // past the slop is examined. isConditionSatisfied is cleared first, so if the
            // neighbour turns out not to be loaded, the resulting page change is reverted while
            // the chapter loads.
            if (state == 1 && !isScroll) {
                if (!isMove) return
                isConditionSatisfied = false
                if (isRight) {
                    afterPage()
                } else {
                    beforePage()
                }
            }
        }

    }

    /**
     * Drops any chapter load that loadData queued, so it cannot touch views after destruction. It
     * then releases the menu animations and destroys the shared ad queue.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        mTopInAnim = null
        mTopOutAnim = null
        mBottomInAnim = null
        mBottomOutAnim = null
        advQueue?.destroy()
    }

    /**
     * Moves toward earlier content, which sits at higher positions. At the last position the
     * previous chapter is loaded, unless curChapPosition is already 0. Otherwise the page at
     * currentItem + 1 is checked. If it belongs to the current or previous chapter it is already
     * loaded, and a tap animates to it while a drag is left to ViewPager. Any other chapter there
     * means a gap, so paging is blocked and the previous chapter is loaded.
     */
    private fun beforePage(isClick: Boolean? = false) {
        isScroll = true
        // Example: on chapter 5, a neighbour page from chapter 5 or 4 counts as loaded, while one
        // from chapter 2 triggers a load of chapter 4.
        val i = currentItem + 1
        if (currentItem == chapList.size - 1) {
            isConditionSatisfied = true
            if (curChapPosition > 0) {
                loadData(curChapPosition - 1,false,true)
            } else {
                ToastUtils.showToast(this, getStringCompat(R.string.already_is_first_text))
            }
        } else {
            when {
                chapList[i].index == curChapPosition -> {
                    isConditionSatisfied = true
                    if (isClick.orDef(false)) {
                        findViewById<UserInputEnabledViewPager>(R.id.pageView).setCurrentItem(
                            i,
                            true
                        )
                    }
                }

                chapList[i].index == curChapPosition - 1 -> {
                    isConditionSatisfied = true
                    if (isClick.orDef(false)) {
                        findViewById<UserInputEnabledViewPager>(R.id.pageView).setCurrentItem(
                            i,
                            true
                        )
                    }
                }

                else -> {
                    isConditionSatisfied = false
                    loadData(curChapPosition - 1, false, true)
                }
            }
        }
    }

    /**
     * Mirror of beforePage toward later content at lower positions. At position 0 the next chapter
     * loads unless this is the last entry of chapterList. A neighbour at currentItem - 1 outside
     * the current and next chapter triggers a load of curChapPosition + 1.
     */
    private fun afterPage(isClick: Boolean? = false) {
        isScroll = true
        val i = currentItem - 1
        if (currentItem == 0) {
            isConditionSatisfied = true
            if (curChapPosition < mViewModel.chapterList.size - 1) {
                loadData(curChapPosition + 1,false,false)
            } else {
                ToastUtils.showToast(this, getStringCompat(R.string.already_is_last_text))
            }
        } else {
            when {
                chapList[i].index == curChapPosition -> {
                    isConditionSatisfied = true
                    if (isClick.orDef(false)) {
                        findViewById<UserInputEnabledViewPager>(R.id.pageView).setCurrentItem(
                            i,
                            true
                        )
                    }
                }

                chapList[i].index == curChapPosition + 1 -> {
                    isConditionSatisfied = true
                    if (isClick.orDef(false)) {
                        findViewById<UserInputEnabledViewPager>(R.id.pageView).setCurrentItem(
                            i,
                            true
                        )
                    }
                }

                else -> {
                    isConditionSatisfied = false
                    loadData(curChapPosition + 1, false, false)
                }
            }
        }
    }

    /**
     * Steps body and title size together by 1. Growth is refused above 47 and shrinking below 13,
     * so starting from the default 16 the body size stays within 12 to 48. A change forces the
     * text paint to be rebuilt and reloads the current chapter from scratch.
     */
    private fun changeTextSize(isAdd: Boolean) {
        val textSize = getSpValue("read_text_size", 16f)
        val textTitleSize = getSpValue("read_title_text_size", 25f)
        val hintTextId = when {
            isAdd && textSize > 47f -> R.string.already_is_max_text
            isAdd.not() && textSize < 13f -> R.string.already_is_min_text
            else -> null
        }
        // When a limit is hit, a hint is shown and the stored sizes are left unchanged.
        hintTextId?.let {
            ToastUtils.showToast(this, getStringCompat(it))
            return
        }
        val i = if (isAdd) 1f else -1f
        val newTextSize = textSize + i
        val newTitleTextSize = textTitleSize + i
        putSpValue("read_text_size", newTextSize)
        putSpValue("read_title_text_size", newTitleTextSize)
        findViewById<SadaTextView>(R.id.tvContentTextSizeNum).text =
            newTextSize.toInt().toString()
        isNeedInitNovelTextPaint = true
        refreshCurChapter()
    }

    /**
     * Discards every loaded page and chapter and reloads the current chapter as a selection, so
     * its pages are split again with the new paint. With chapList empty, selectChapter always
     * takes the load path.
     */
    private fun refreshCurChapter() {
        chapList.clear()
        // the pager reads chapList through its adapter: it must hear of the change before its next layout
        adapter.notifyDataSetChanged()
        totalDataList.clear()
        currentItem = 0
        curTotalPosition = 0
        selectChapter(curChapPosition,mViewModel.chapterList[curChapPosition].novelSubSetId)
    }

    /**
     * Goes to chapter index. If a page with that chapterId is loaded, the pager jumps without
     * animation to the last such position. Otherwise the chapter is loaded as a selection.
     * curChapPosition is set first, so later bookkeeping refers to the target.
     */
    internal fun selectChapter(index: Int, chapterId: String) {
        val findIndex = chapList.indexOfLast {
            it.chapterId == chapterId
        }
        curChapPosition = index
        if (findIndex == -1) {
            loadData(index,true,false)
        } else {
            findViewById<UserInputEnabledViewPager>(R.id.pageView).setCurrentItem(
                findIndex,
                false
            )
        }
    }

    /**
     * Index 0 is the details entry and goes to enterDetails instead of a text fetch. Otherwise the
     * landing flags are stored for the paging observer. After 100 ms the pager is locked against
     * input and the chapter text is requested, and the paging observer unlocks it.
     */
    private fun loadData(index: Int,isSelect : Boolean,isLoadBefore: Boolean) {
        if (index == 0){
            mViewModel.enterDetails(mViewModel.chapterList[0].detailsData,false)
            return
        }
        this.isLoadBefore = isLoadBefore
        this.isSelect = isSelect
        mHandler.postDelayed({
            findViewById<UserInputEnabledViewPager>(R.id.pageView).isUserInputEnabled = false
            val data = mViewModel.chapterList[index]
            mViewModel.getNovelTextById(index, data.novelSubSetId)
        },100)
    }

    override fun initListener() {
        super.initListener()
        // Each radio maps to a style number 0 to 4, which changeStyle stores under read_style.
        findViewById<RadioGroup>(R.id.rgStyle).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbWhite -> {
                    changeStyle(0)
                }

                R.id.rbPink -> {
                    changeStyle(1)
                }

                R.id.rbPopular -> {
                    changeStyle(2)
                }

                R.id.rbGreen -> {
                    changeStyle(3)
                }

                R.id.rbYellow -> {
                    changeStyle(4)
                }
            }
        }
        // The chapter list needs chapterList to be loaded, and the menu closes first. The dialog's
        // index is shifted by one because chapterList position 0 is the details entry.
        findViewById<LinearLayout>(R.id.llMenu).singleClick {
            if (mViewModel.chapterList.isEmpty()) return@singleClick
            toggleMenu()
            val dialog = NovelChapterListDialogFragment.newInstance(
                mViewModel.novelId, mViewModel.chapterList[curChapPosition].novelSubSetId
            )
            dialog.selectedChapterListener = { selectedData ->
                selectChapter(selectedData.index + 1, selectedData.novelSubSetId)
            }
            dialog.show(supportFragmentManager)
        }
        // Flips the stored night flag, then re-applies the stored style so the views are restyled.
        findViewById<LinearLayout>(R.id.llNightModel).singleClick {
            putSpValue("read_book_is_night_model", !getSpValue("read_book_is_night_model", false))
            changeStyle()
        }
        // The settings row switches between the style panel and the chapter-switch panel.
        findViewById<LinearLayout>(R.id.llSetting).singleClick {
            findViewById<LinearLayout>(R.id.llSetting).isSelected = !findViewById<LinearLayout>(R.id.llSetting).isSelected
            if (findViewById<LinearLayout>(R.id.llSetting).isSelected) openStyleMask()
            else closeStyleMask()
        }
        // Reports the switch to audio, then opens the player for the linked album, with an empty
        // id and "0" as fallbacks.
        findViewById<ImageView>(R.id.ivIsCanListenToBook).singleClick {
            ReportDataHelper.reportEvent("eventBookToAudio", BookToAudioReportData(
                bookName = mViewModel.novelNameCn,
                episodeName = mViewModel.curChapNameCn,
                videoIndex = curChapPosition.toString(),
                audioName = mViewModel.albumNameCn
            ))
            PlayActivity.startActivity(
                this@ReadActivity,
                mViewModel.albumId.value.orEmpty(),
                null,
                "bookPlayPage",
                null,
                mViewModel.albumId.value ?: "0",
                true
            )
        }
        findViewById<ImageView>(R.id.ivSub).singleClick {
            changeTextSize(false)
        }
        findViewById<ImageView>(R.id.ivAdd).singleClick {
            changeTextSize(true)
        }
        // A logged-in reader who has not shelved the book is offered to add it before leaving, the
        // same rule as onBackPressed.
        findViewById<ImageView>(R.id.ivBack).singleClick {
            if (!mViewModel.isInBookshelf.value!! && isLogin()) {
                showAddBookShelfDialog()
            } else {
                finish()
            }
        }
        // Removing the book from the shelf closes the reader once deletion completes, while adding
        // keeps it open.
        findViewById<LinearLayout>(R.id.llAddBookShelf).singleClick {
            if (!isLogin()){
                LoginActivity.startActivity(this@ReadActivity)
            }else {
                if (mViewModel.isInBookshelf.value!!) {
                    ReportDataHelper.reportEvent("eventClick", ClickReportData("取消书架"))
                    mViewModel.deleteBookShelfSingle(mViewModel.novelId) {
                        finish()
                    }
                } else {
                    ReportDataHelper.reportEvent("eventClick", ClickReportData("加入书架"))
                    mViewModel.addBookShelf()
                }
            }
        }
        // These guards stop at the first and last entries of chapterList.
        findViewById<LinearLayout>(R.id.llBeforeChapter).singleClick {
            if (curChapPosition - 1 < 0) return@singleClick
            selectChapter(curChapPosition - 1,mViewModel.chapterList[curChapPosition - 1].novelSubSetId)
        }
        findViewById<LinearLayout>(R.id.llAfterChapter).singleClick {
            if (curChapPosition + 1 >= mViewModel.chapterList.size) return@singleClick
            selectChapter(curChapPosition + 1,mViewModel.chapterList[curChapPosition + 1].novelSubSetId)
        }
    }

    /**
     * Records the gesture direction for pListener before normal dispatch. On down, the start point
     * and flags reset. During moves the direction is re-evaluated until the finger passes the
     * system touch slop on either axis, then it is frozen for the rest of the gesture. Lifting the
     * finger clears isScroll so the next drag can trigger a neighbour check, and the event is
     * always passed on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x.toInt()
        val y = ev.y.toInt()
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mStartX = x
                mStartY = y
                isMove = false
                isRight = false
            }
            MotionEvent.ACTION_MOVE -> {
                val conf = ViewConfiguration.get(this)
                val slop: Int = conf.scaledTouchSlop
                if (!isMove) {
                    isRight = ev.x - mStartX > 0
                    isMove = abs(mStartX - ev.x) > slop || abs(mStartY - ev.y) > slop
                }
            }
            MotionEvent.ACTION_UP -> isScroll = false
            else -> {}
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Stores style, defaulting to the stored value when the night toggle calls it. It then
     * restyles the controls and rebuilds the adapter at currentItem so the pages are redrawn.
     */
    private fun changeStyle(style: Int? = getSpValue("read_style", 3)) {
        putSpValue("read_style", style)
        setBookStyleUi()
        setListener(currentItem)
    }

    /**
     * Applies the colours and icons of bookStyleConfig to the background, both menu panels and
     * every control. It also sets status bar contrast from the dark flag and builds the bookshelf
     * label's selected and default colours.
     */
    private fun setBookStyleUi() {
        // Read once, so every view below uses the same configuration.
        val bookStyleConfig = bookStyleConfig
        findViewById<FrameLayout>(R.id.fm).setBackgroundColor(
            getColorCompat(
                bookStyleConfig.contentBackground
            )
        )
        findViewById<ShadowLayout>(R.id.slTopMask).setLayoutBackground(
            getColorCompat(
                bookStyleConfig.maskBackground
            )
        )
        findViewById<ShadowLayout>(R.id.slTopMask).setShadowColor(
            getColorCompat(
                bookStyleConfig.maskBackground
            )
        )
        findViewById<ShadowLayout>(R.id.slSettingMask).setLayoutBackground(
            getColorCompat(
                bookStyleConfig.maskBackground
            )
        )
        findViewById<ShadowLayout>(R.id.slSettingMask).setShadowColor(
            getColorCompat(
                bookStyleConfig.maskBackground
            )
        )
        findViewById<ImageView>(R.id.ivBack).setImageResource(bookStyleConfig.backBtnImgRes)
        findViewById<ImageView>(R.id.ivMenu).setImageResource(bookStyleConfig.menuBtnImgRes)
        findViewById<ImageView>(R.id.ivNightModel).setImageResource(bookStyleConfig.nightModelImgRes)
        findViewById<ImageView>(R.id.ivSetting).setImageResource(bookStyleConfig.settingBtnImgRes)
        findViewById<ImageView>(R.id.ivSub).setImageResource(bookStyleConfig.subBtnImgRes)
        findViewById<ImageView>(R.id.ivAdd).setImageResource(bookStyleConfig.addBtnImgRes)
        findViewById<LinearLayout>(R.id.llTextAddSub).setBackgroundResource(bookStyleConfig.textAddSubBackgroundRes)
        findViewById<SadaTextView>(R.id.tvContentTextSizeNum).setTextColor(getColorCompat(bookStyleConfig.textSizeTextColor))
        findViewById<SadaTextView>(R.id.tvTxtNum).setTextColor(getColorCompat(bookStyleConfig.textSizeTextColor))
        findViewById<SadaTextView>(R.id.tvBg).setTextColor(getColorCompat(bookStyleConfig.bgTextColor))
        findViewById<SadaTextView>(R.id.tvNightModel).setTextColor(getColorCompat(bookStyleConfig.nightModelTextColor))
        findViewById<SadaTextView>(R.id.tvNightModel).text =
            getStringCompat(bookStyleConfig.nightModelText)
        findViewById<SadaTextView>(R.id.tvMenu).setTextColor(getColorCompat(bookStyleConfig.menuTextColor))
        findViewById<SadaTextView>(R.id.tvSetting).setTextColor(
            getColorCompat(
                (bookStyleConfig.settingTextColor)
            )
        )
        findViewById<ImageView>(R.id.ivBeforeChapter).setImageResource(bookStyleConfig.beforeChapterBtnImgRes)
        findViewById<ImageView>(R.id.ivAfterChapter).setImageResource(bookStyleConfig.afterChapterBtnImgRes)
        findViewById<SadaTextView>(R.id.tvBeforeChapter).setTextColor(bookStyleConfig.colorStateList)
        findViewById<SadaTextView>(R.id.tvAfterChapter).setTextColor(bookStyleConfig.colorStateList)
        findViewById<ImageView>(R.id.ivIsCanListenToBook).setImageResource(bookStyleConfig.playBookImg)

        findViewById<LinearLayout>(R.id.llStyleChild).visibility =
            if (bookStyleConfig.llStyleChildIsVisible) View.VISIBLE else View.GONE
        changeStatusBarDarkMode(bookStyleConfig.dark)

        findViewById<ImageView>(R.id.ivAddBookShelf)
            .setImageResource(if (bookStyleConfig.dark) R.drawable.src_add_book_shelf_other else R.drawable.src_add_book_shelf_night)
        findViewById<SadaTextView>(R.id.tvAddBookShelf).setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected), // 选中状态
                    intArrayOf() // 默认状态
                ),
                intArrayOf(
                    SadaApplication.application.getColorCompat(
                        if (bookStyleConfig.dark) R.color.text_color_eight else R.color.text_color_forty_three
                    ), // 选中状态下的颜色
                    SadaApplication.application.getColorCompat(
                        if (bookStyleConfig.dark) R.color.text_color_thirty_five else R.color.text_color_thirty_seven
                    ) // 默认状态下的颜色
                )
            )
        )
    }

    /**
     * Opens or closes both menu panels based on the top panel's visibility. It then locks or
     * unlocks paging so the pager cannot move while the menu is shown.
     */
    private fun toggleMenu() {
        initMenuAnim()
        if (findViewById<ShadowLayout>(R.id.slTopMask).visibility == View.VISIBLE) {
            closeAllMask()
        } else {
            openAllMask()
        }
        toggleViewPagerScroll()
    }

    /**
     * Main-thread handler for delayed chapter loads, and its queue is cleared in onDestroy.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Shows the style panel in place of the chapter-switch panel.
     */
    private fun openStyleMask() {
        findViewById<LinearLayout>(R.id.llStyleMask).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llReplaceChapterMask).visibility = View.GONE
        toggleViewPagerScroll()
    }

    private fun closeStyleMask() {
        findViewById<LinearLayout>(R.id.llStyleMask).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llReplaceChapterMask).visibility = View.VISIBLE
        toggleViewPagerScroll()
    }

    /**
     * Paging is allowed exactly when the top menu panel is not visible. It is called after menu
     * changes and after each paging, which lifts the lock set by loadData.
     */
    private fun toggleViewPagerScroll() {
        findViewById<UserInputEnabledViewPager>(R.id.pageView).isUserInputEnabled = (
            findViewById<ShadowLayout>(
                R.id.slTopMask
            ).visibility != View.VISIBLE
        )
    }

    /**
     * Exit animations start before the panels are hidden. The settings row is deselected so the
     * next open starts on the chapter panel.
     */
    private fun closeAllMask() {
        findViewById<ShadowLayout>(R.id.slTopMask).startAnimation(mTopOutAnim)
        findViewById<LinearLayout>(R.id.llSettingMask).startAnimation(mBottomOutAnim)
        findViewById<ShadowLayout>(R.id.slTopMask).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llSettingMask).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llSetting).isSelected = false
    }

    /**
     * Always reopens on the chapter-switch panel, makes both panels visible and then animates them
     * in.
     */
    private fun openAllMask() {
        findViewById<LinearLayout>(R.id.llStyleMask).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llReplaceChapterMask).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivSetting).isSelected = false
        findViewById<ShadowLayout>(R.id.slTopMask).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llSettingMask).visibility = View.VISIBLE
        findViewById<ShadowLayout>(R.id.slTopMask).startAnimation(mTopInAnim)
        findViewById<LinearLayout>(R.id.llSettingMask).startAnimation(mBottomInAnim)
    }

    /**
     * The previous button is disabled at position 0 and the next button at the last chapterList
     * entry.
     */
    private fun setBeforeAfterBtn() {
        setReplaceChapterBtnEnable(true, curChapPosition !=0)
        setReplaceChapterBtnEnable(false, curChapPosition !=mViewModel.chapterList.size - 1)
    }

    /**
     * Enables or disables the icon, label and container of one button together.
     */
    private fun setReplaceChapterBtnEnable(isBefore: Boolean, isEnable: Boolean) {
        if (isBefore) {
            arrayOf(
                findViewById<ImageView>(R.id.ivBeforeChapter),
                findViewById<SadaTextView>(R.id.tvBeforeChapter),
                findViewById<LinearLayout>(R.id.llBeforeChapter)
            )
        } else {
            arrayOf(
                findViewById<ImageView>(R.id.ivAfterChapter),
                findViewById<SadaTextView>(R.id.tvAfterChapter),
                findViewById<LinearLayout>(R.id.llAfterChapter)
            )
        }.forEach {
            it.isEnabled = isEnable
        }
    }

    /**
     * Back first closes an open menu. It then offers shelving to a logged-in reader whose book is
     * not shelved. Only otherwise does it leave.
     */
    override fun onBackPressed() {
        if (findViewById<ShadowLayout>(R.id.slTopMask).visibility == View.VISIBLE) {
            toggleMenu()
            return
        }
        if (!mViewModel.isInBookshelf.value!! && isLogin()) {
            showAddBookShelfDialog()
            return
        }
        super.onBackPressed()
    }

    /**
     * Confirm adds the book and keeps the reader open, while cancel leaves the screen.
     */
    private fun showAddBookShelfDialog() {
        ConfirmDialogFragment.newInstance(
            ConfirmDialogConfig(
                title = getString(R.string.is_add_in_book_shelf_text),
                negativeText = getString(R.string.cancel_text),
                positiveText = getString(R.string.add_book_shelf_text),
                onPositiveClickListener = {
                    mViewModel.addBookShelf()
                },
                onNegativeClickListener = {
                    finish()
                }
            )
        ).show(supportFragmentManager)
    }

    /**
     * Loads the four menu animations only once, and the exit animations are shortened to 200 ms.
     */
    private fun initMenuAnim(){
        if (mTopInAnim != null) return
        mTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in)
        mTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out)
        mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in)
        mBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out)
        mTopOutAnim!!.duration = 200
        mBottomOutAnim!!.duration = 200
    }

    /**
     * Loading and error states are shown inside the reading frame.
     */
    override fun providePageStateContainer() = findViewById<FrameLayout?>(R.id.fm)

    /**
     * Retrying reruns the whole load from the launch extras.
     */
    override fun pageStateErrorRetryAction() {
        super.pageStateErrorRetryAction()
        initData()
    }

    override fun onResume() {
        super.onResume()
        ReportDataHelper.onPageStart("bookPlayPage")
    }

    /**
     * Returning from the background reopens the reading session for the current chapter and
     * restarts the timer, pairing with the end event sent in onPause.
     */
    override fun onRestart() {
        super.onRestart()
        if (mViewModel.curChapId.isNotEmpty()) {
            ReportDataHelper.reportEvent(
                "eventStartPlay",
                StartPlayReportData(
                    playType = "book",
                    bookName = mViewModel.novelNameCn,
                    episodeNum = mViewModel.curChapNameCn,
                    episodeIndex = curChapPosition.toString(),
                    isVip = mViewModel.curChapIsCharge,
                    episodeCount = "${mViewModel.chapterList.size - 1}"
                )
            )
            mViewModel.playTime = System.currentTimeMillis()
        }
    }

    /**
     * Closes the reading session with the time since playTime, marked as not finished, and
     * restarts the timer. It then reports the page leave with the entry time and the source ids
     * given at launch, using "0" when missing.
     */
    override fun onPause() {
        super.onPause()
        if (mViewModel.curChapId.isNotEmpty()){
            ReportDataHelper.reportEvent(
                "eventEndPlay", EndPlayReportData(
                    playType = "book",
                    bookName = mViewModel.novelNameCn,
                    episodeNum = mViewModel.curChapNameCn,
                    episodeIndex = curChapPosition.toString(),
                    watchTime = "${System.currentTimeMillis() - mViewModel.playTime}",
                    isVip = mViewModel.curChapIsCharge,
                    IsEnd = false,
                    episodeCount = "${mViewModel.chapterList.size - 1}"
                )
            )
            mViewModel.playTime = System.currentTimeMillis()
        }

        ReportDataHelper.onPageEnd("bookPlayPage")
        ReportDataHelper.reportEvent("eventPageVisit",
            PageLeaveReportData(
                pageId = "bookPlayPage",
                pageName = "小说阅读页",
                inTime = pageInTime.toString(),
                outTime = System.currentTimeMillis().toString(),
                fromPageId = intent.getStringExtra(FROM_PAGE_ID_KEY) ?: "0",
                fromEventId = intent.getStringExtra(FROM_EVENT_ID_KEY) ?: "0",
                fromVideoId = "0",
                fromAudioId = intent.getStringExtra(FROM_AUDIO_ID_KEY) ?: "0"
            ))
    }

    /**
     * Intent extra keys. The FROM_ keys match the literal strings that refreshActivity reads.
     */
    companion object {
        private const val NOVEL_ID = "novel_id_key"
        private const val CHAPTER_ID = "chapter_id"
        private const val IS_ADV_REFRESH_KEY = "is_adv_refresh_key"
        private const val IS_REFRESH_BOOK_SHELF_KEY = "is_refresh_book_shelf_key"
        private const val FROM_PAGE_ID_KEY = "from_page_id_key"
        private const val FROM_EVENT_ID_KEY = "from_event_id_key"
        private const val FROM_AUDIO_ID_KEY = "from_audio_id_key"
        private const val PAGE_ID = "bookPlayPage"

        /**
         * Launches the reader, and a null context does nothing. chapterId defaults to empty and
         * the source ids may be null.
         */
        fun startActivity(
            context: Context?,
            novelId: String,
            isAdvRefresh: Boolean = false,
            chapterId: String = "",
            isRefreshBookShelf: Boolean = false,
            fromPageId: String?,
            fromEventId: String?,
            fromAudioId: String? = null,
        ) {
            context?.startActivity(
                Intent(
                    context,
                    ReadActivity::class.java
                ).apply {
                    putExtra(NOVEL_ID, novelId)
                    putExtra(CHAPTER_ID, chapterId)
                    putExtra(IS_ADV_REFRESH_KEY, isAdvRefresh)
                    putExtra(IS_REFRESH_BOOK_SHELF_KEY, isRefreshBookShelf)
                    putExtra(FROM_PAGE_ID_KEY,fromPageId)
                    putExtra(FROM_EVENT_ID_KEY,fromEventId)
                    putExtra(FROM_AUDIO_ID_KEY,fromAudioId)
                }
            )
        }
    }
}
