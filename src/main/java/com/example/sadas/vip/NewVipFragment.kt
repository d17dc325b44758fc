/*
 * Shows the member area: a header that reflects login and membership state, and two horizontal
 * rows of member audio books and novels. initData starts the user-info and list loads on
 * NewVipViewModel. The LiveData observers registered in initObserver then restyle the header and
 * fill the adapters created in initView. Login, profile and payment events from LiveEventBus
 * re-run the same header refresh. For each row, a scroll listener and a gesture listener share a
 * Ref.BooleanRef, so that a rightward drag while the first item is fully shown opens the full
 * list. onResume and onPause mark the start and end of the page visit for ReportDataHelper.
 */
package com.example.sadas.vip

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.a_novel.ui.ReadActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.payFor
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.store.isLogin
import com.example.sadas.store.userLanguage
import com.example.sadas.typeface.SADA_UY_TYPEFACE
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView
import com.example.sadas.vip.entity.HomeDataVipContentEntity
import com.example.sadas.vip.viewmodel.NewVipViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlin.jvm.internal.Ref

class NewVipFragment : BaseVmFragment<NewVipViewModel>() {
    /**
     * Source page id passed to every activity launched here and to every report event. The gesture
     * listeners read it through their fragment reference, so it cannot be made private.
     */
    val PAGE_ID = "memberPage"
    override fun layoutRes(): Int {
        return R.layout.fragment_vip_new
    }

    override fun viewModelClass(): Class<NewVipViewModel> {
        return NewVipViewModel::class.java
    }

    /**
     * Refreshes the header first, then requests both content lists. The results reach the screen
     * only through the observers registered in initObserver.
     */
    override fun initData() {
        super.initData()
        initHeadUiData()
        mViewModel.loadData(1)
        mViewModel.loadData(0)
    }

    /**
     * When logged in, this only asks the view model for user info and leaves all header styling to
     * the userInfo observer. When logged out, it sets the placeholder name and default avatar
     * directly and then applies the non-member styling, which does not touch nickname text or
     * avatar.
     */
    private fun initHeadUiData() {
        if (isLogin()) {
            mViewModel.fetchUserInfo()
        } else {
            requireView().findViewById<TextView>(R.id.tvNickName)
                .setText(getString(R.string.not_login_text))
            requireView().findViewById<ImageView>(R.id.ivUserHeadPic)
                .setImageResource(R.drawable.ic_user_head_pic_default)
            setNotLoginAndNotVipUi()
        }
    }

    override fun initObserver() {
        super.initObserver()
        // Re-checks login so that user info arriving after a logout is dropped and cannot
        // overwrite the logged-out header.
        mViewModel.userInfo.observe(this) { userInfo ->
            if (!isLogin()) {
                return@observe
            }
            // Avatar padding in pixels: 0 for non-members, 4dp for members. It is applied on every
            // update, so a user who loses membership gets the padding reset to 0.
            var headPicLay = 0
            val isVip = userInfo.isMember
            requireView().findViewById<TextView>(R.id.tvNickName)
                .setText(userInfo.nickname)
            // The member branch restyles every element that setNotLoginAndNotVipUi also sets, so
            // switching between the two states leaves no leftover colors, texts, icons or
            // backgrounds.
            if (isVip) {
                headPicLay = 4f.dpToPx().toInt()
                requireView().findViewById<TextView>(R.id.tvNickName)
                    .setTextColor(getColorCompat(context, R.color.text_color_fifty_three))
                requireView().findViewById<SadaTextView>(R.id.tvVipExpireTime)
                    .setTextColor(getColorCompat(context, R.color.text_color_fifty_four))
                requireView().findViewById<SadaTextView>(R.id.tvVipExpireTime)
                    .setTextColor(getColorCompat(context, R.color.text_color_fifty_four))
                requireView().findViewById<ConstraintLayout>(R.id.cslHeadBg)
                    .setBackgroundResource(R.drawable.ic_vip_head_vip_bg)
                requireView().findViewById<SadaTextView>(R.id.tvOpenVipTipLeft)
                    .setTextColor(getColorCompat(context, R.color.text_color_fifty_one))
                requireView().findViewById<TextView>(R.id.tvOpenVipTipRight)
                    .setTextColor(getColorCompat(context, R.color.text_color_fifty_one))
                // Builds the expiry label with String.format, using memberExpireTime as the
                // argument of the resource's format pattern.
                requireView().findViewById<SadaTextView>(R.id.tvVipExpireTime)
                    .setText(
                        String.format(
                            getStringCompat(context, R.string.vip_expire_time_text),
                            userInfo.memberExpireTime
                        )
                    )

                // For the uy language the right-hand tip is shown beside the left one. For other
                // languages it is hidden and only the left text remains.
                if (userLanguage == "uy") {
                    requireView().findViewById<SadaTextView>(R.id.tvOpenVipTipLeft)
                        .setText(getStringCompat(context, R.string.vip_enjoy_benefits_text))
                    requireView().findViewById<TextView>(R.id.tvOpenVipTipRight).setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<SadaTextView>(R.id.tvOpenVipTipLeft)
                        .setText(getStringCompat(context, R.string.vip_enjoy_benefits_text))
                    requireView().findViewById<TextView>(R.id.tvOpenVipTipRight).setVisibility(View.GONE)
                }
                requireView().findViewById<ImageView>(R.id.ivYssmft)
                    .setImageResource(R.drawable.icon_yssmft_vip)
                requireView().findViewById<ImageView>(R.id.ivDjmfs)
                    .setImageResource(R.drawable.icon_djmfs_vip)
                requireView().findViewById<ImageView>(R.id.ivXsmfk)
                    .setImageResource(R.drawable.icon_xsmfk_vip)
                requireView().findViewById<ImageView>(R.id.ivQcwgg)
                    .setImageResource(R.drawable.icon_qcwgg_vip)
                requireView().findViewById<SadaTextView>(R.id.tvOpenVip)
                    .setBackgroundResource(R.drawable.ic_button_vip_ljxf)
                requireView().findViewById<SadaTextView>(R.id.tvOpenVip)
                    .setText(getStringCompat(context, R.string.immediate_renewal_text))
                requireView().findViewById<SadaTextView>(R.id.tvOpenVip)
                    .setTextColor(getColorCompat(context, R.color.text_color_fifty_one))
                requireView().findViewById<ImageView>(R.id.ivVipUserBg).setVisibility(View.VISIBLE)
            } else {
                setNotLoginAndNotVipUi()
            }
            // Loads the avatar cropped to a circle and shows the default head picture until the
            // image arrives.
            requireView().findViewById<ImageView>(R.id.ivUserHeadPic).loadImage(
                userInfo.headPicUrl,
                ImageOptions().apply {
                    this.circleCrop = true
                    this.placeholder = R.drawable.ic_user_head_pic_default
                })
            requireView().findViewById<ImageView>(R.id.ivUserHeadPic)
                .setPadding(headPicLay, headPicLay, headPicLay, headPicLay)
        }
        // Replaces each row's contents wholesale with the latest list. These calls need the
        // lateinit adapters assigned in initView.
        mViewModel.audioBookListData.observe(this) { list ->
            audioBookAdapter.setList(list)
        }
        mViewModel.novelListData.observe(this) { list ->
            novelAdapter.setList(list)
        }

        // A login-state change, a profile update or a matching payment all rebuild the header
        // through initHeadUiData, which refetches user info when logged in.
        LiveEventBus.get("user_login_state_changed", Boolean::class.java)
            .observe(this) { isLogin ->
                initHeadUiData()
            }
        LiveEventBus.get("user_info_update", Boolean::class.java).observe(this) {
            initHeadUiData()
        }
        LiveEventBus.get("sada_pay_success", String::class.java).observe(this) {
            // Only payments whose payFor() result is "1" refresh the header; all other payment
            // events are ignored here.
            if (it.payFor() == "1")
                initHeadUiData()
        }


    }

    override fun initListener() {
        super.initListener()
        // Tapping the nickname row or the head area opens login only when the user is logged out.
        // When logged in, the tap does nothing.
        arrayOf(
            requireView().findViewById<LinearLayout>(R.id.llNickName),
            requireView().findViewById<ConstraintLayout>(R.id.cslHead)
        ).forEach { view ->
            view.singleClick {
                context?.let {
                    if (!isLogin())
                        LoginActivity.startActivity(it)
                }
            }
        }
        requireView().findViewById<SadaTextView>(R.id.tvOpenVip).singleClick {
            context?.let {
                if (!isLogin()) {
                    LoginActivity.startActivity(it)
                } else {
                    // Logged-in users go to VipActivity with PAGE_ID as the source page and fixed
                    // literal arguments.
                    VipActivity.startActivity(context, -1, PAGE_ID, null, null, "self", "0", "1")
                }
            }
        }
        // The "more" links open HotListActivity with 0 for the audio-book row and 1 for the novel
        // row. The drag gestures use the same values.
        requireView().findViewById<LinearLayout>(R.id.llMoreAudioBook).singleClick {
            HotListActivity.startActivity(context, 0, PAGE_ID, null, null)
        }
        requireView().findViewById<LinearLayout>(R.id.llMoreNovel).singleClick {
            HotListActivity.startActivity(context, 1, PAGE_ID, null, null)
        }

        // 用于记录 RecyclerView 是否滑动到了最左边
        val isAtLeftEdgeAudioBook = Ref.BooleanRef()
        // Each flag is written by its row's scroll listener and read by its gesture listener; the
        // BooleanRef lets both objects share one mutable value. Both start false, so a right drag
        // before any scroll-state change never opens the list.
        val isAtLeftEdgeNovel = Ref.BooleanRef()

// 监听 RecyclerView 滚动状态，用于准确更新 isAtLeftEdge 的值
        requireView().findViewById<RecyclerView>(R.id.rvAudioBook).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // Runs only when the scroll state changes (dragging, settling, idle), not on every
                // scrolled pixel, so the flag reflects the position at the last state change.
                // Example: item 0 fully on screen gives 0 and 0, so the flag is true; item 0
                // partly cut off gives 0 and 1, so it is false. An empty list returns NO_POSITION
                // (-1) for both, so the flag stays false.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The cast relies on the LinearLayoutManager installed in initView; any other
                    // layout manager would throw here.
                    val layoutManager =
                        recyclerView.layoutManager as LinearLayoutManager
                    val firstVisibleItemPosition =
                        layoutManager.findFirstVisibleItemPosition()
                    val completelyVisibleItemPosition =
                        layoutManager.findFirstCompletelyVisibleItemPosition()

                    // 当第一个完全可见 item 是第一个 item 时，认为已经到最左边
                    isAtLeftEdgeAudioBook.element =
                        firstVisibleItemPosition == 0 && completelyVisibleItemPosition == 0
                }
            })


        requireView().findViewById<RecyclerView>(R.id.rvNovel).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // Same left-edge rule as the audio-book row, but this one writes
                // isAtLeftEdgeNovel.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager =
                        recyclerView.layoutManager as LinearLayoutManager
                    val firstVisibleItemPosition =
                        layoutManager.findFirstVisibleItemPosition()
                    val completelyVisibleItemPosition =
                        layoutManager.findFirstCompletelyVisibleItemPosition()

                    // 当第一个完全可见 item 是第一个 item 时，认为已经到最左边
                    isAtLeftEdgeNovel.element =
                        firstVisibleItemPosition == 0 && completelyVisibleItemPosition == 0
                }
            })


// 在 RecyclerView 上添加手势检测器
        requireView().findViewById<RecyclerView>(R.id.rvAudioBook)
            .addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                // Built once per listener with the RecyclerView's context. It feeds onScroll of
                // AudioBookGestureListener, which reads the shared left-edge flag.
                private val gestureDetector =
                    GestureDetectorCompat(
                        requireView().findViewById<RecyclerView>(R.id.rvAudioBook).context,
                        AudioBookGestureListener(isAtLeftEdgeAudioBook, this@NewVipFragment)
                    )

                // Hands every touch event to the detector only to observe it, then returns false.
                // The RecyclerView therefore keeps its own scrolling and item clicks and never
                // routes the gesture to onTouchEvent, which stays empty.
                override fun onInterceptTouchEvent(
                    rv: RecyclerView,
                    e: MotionEvent
                ): Boolean {
                    gestureDetector.onTouchEvent(e)
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            })

// 同样的，对另一个 RecyclerView 也进行相同设置
        requireView().findViewById<RecyclerView>(R.id.rvNovel)
            .addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                // Same wiring as the audio-book row, but driven by NovelGestureListener and the
                // novel flag.
                private val gestureDetector =
                    GestureDetectorCompat(
                        requireView().findViewById<RecyclerView>(R.id.rvNovel).context,
                        NovelGestureListener(isAtLeftEdgeNovel, this@NewVipFragment)
                    )

                // Observes only and returns false, so the novel row keeps its normal scrolling and
                // clicks.
                override fun onInterceptTouchEvent(
                    rv: RecyclerView,
                    e: MotionEvent
                ): Boolean {
                    gestureDetector.onTouchEvent(e)
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            })


    }

    override fun initView() {
        super.initView()

        // For the uy language, applies the uy typeface and shows the spacers. Any other language
        // resets to the default typeface and removes the spacers from the layout with GONE.
        if (userLanguage == "uy") {
            requireView().findViewById<TextView>(R.id.tvVipAudioBookText).setTypeface(
                SADA_UY_TYPEFACE
            )
            requireView().findViewById<TextView>(R.id.tvVipNovelText).setTypeface(
                SADA_UY_TYPEFACE
            )
            requireView().findViewById<Space>(R.id.spaceAudioBook).setVisibility(View.VISIBLE)
            requireView().findViewById<Space>(R.id.spaceNovel).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<TextView>(R.id.tvVipAudioBookText).setTypeface(null)
            requireView().findViewById<TextView>(R.id.tvVipNovelText).setTypeface(null)
            requireView().findViewById<Space>(R.id.spaceAudioBook).setVisibility(View.GONE)
            requireView().findViewById<Space>(R.id.spaceNovel).setVisibility(View.GONE)
        }
        // Both rows must use a horizontal LinearLayoutManager, because the scroll listeners cast
        // to that type.
        requireView().findViewById<RecyclerView>(R.id.rvAudioBook).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.rvNovel).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Adapters start empty and are filled by setList from the list observers.
        audioBookAdapter = VipAudioBookAdapter(arrayListOf())
        novelAdapter = VipNovelAdapter(arrayListOf())

        requireView().findViewById<RecyclerView>(R.id.rvAudioBook).adapter = audioBookAdapter
        requireView().findViewById<RecyclerView>(R.id.rvNovel).adapter = novelAdapter

        // Position i indexes adapter.data directly for both the report and the launch. The report
        // sends the position and nameCn. The launch passes id twice, together with a source tag
        // that ends in the position.
        audioBookAdapter.setOnItemClickListener { _, _, i ->
            ReportDataHelper.reportEvent(
                "eventClickRecommend",
                TemplateReportData(
                    pageId = PAGE_ID,
                    instanceName = "会员热播有声书",
                    position = i.toString(),
                    classify = "audio",
                    targetName = audioBookAdapter.data[i].nameCn

                )
            )
            PlayActivity.startActivity(
                context,
                audioBookAdapter.data[i].id,
                null,
                PAGE_ID,
                "会员热播有声书_$i",
                audioBookAdapter.data[i].id
            )
        }

        // Mirrors the audio-book click: it reports the position and nameCn, then opens
        // ReadActivity with the id and a source tag that ends in the position.
        novelAdapter.setOnItemClickListener { _, _, i ->
            ReportDataHelper.reportEvent(
                "eventClickRecommend",
                TemplateReportData(
                    pageId = PAGE_ID,
                    instanceName = "会员精选小说",
                    position = i.toString(),
                    classify = "book",
                    targetName = novelAdapter.data[i].nameCn

                )
            )
            ReadActivity.startActivity(
                context,
                novelAdapter.data[i].id,
                fromPageId = PAGE_ID,
                fromEventId = "会员精选小说_$i",
                fromAudioId = novelAdapter.data[i].id
            )
        }
    }

    companion object {
        private const val SELECT_VIP_PACKAGE_ID_KEY = "select_vip_package_id_key"
        /**
         * Stores selectVipPackageId in the fragment arguments under SELECT_VIP_PACKAGE_ID_KEY, so
         * the value survives fragment recreation.
         */
        fun newInstance(selectVipPackageId: Int): NewVipFragment {
            val f = NewVipFragment()
            val args = Bundle()
            args.putInt(SELECT_VIP_PACKAGE_ID_KEY, selectVipPackageId)
            f.arguments = args
            return f
        }
    }

    /**
     * lateinit: reading either adapter before initView assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var audioBookAdapter: BaseQuickAdapter<HomeDataVipContentEntity, BaseViewHolder>
    private lateinit var novelAdapter: BaseQuickAdapter<HomeDataVipContentEntity, BaseViewHolder>

    /**
     * Marks the page start each time the fragment resumes; onPause closes it.
     */
    override fun onResume() {
        super.onResume()
        ReportDataHelper.onPageStart(PAGE_ID)
    }


    /**
     * Ends the page started in onResume and reports the visit, with getPageInTime() as entry time
     * and the current time as exit time. The operation counts are always sent as "0".
     */
    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        ReportDataHelper.reportEvent(
            "eventPageVisit",
            PageLeaveReportData(
                pageId = PAGE_ID,
                pageName = "会员专区页",
                inTime = pageInTime.toString(),
                outTime = System.currentTimeMillis().toString(),
                fromPageId = "mainPage",
                fromEventId = "0",
                fromVideoId = "0",
                fromAudioId = "0",
            )
        )
    }

    /**
     * Shared by the logged-out path and the non-member branch of the userInfo observer. It hides
     * the member background with INVISIBLE, which keeps its layout space, and resets colors,
     * texts, benefit icons and the open button to their non-member resources. Nickname text and
     * avatar are left to the caller.
     */
    private fun setNotLoginAndNotVipUi() {
        requireView().findViewById<ImageView>(R.id.ivVipUserBg).setVisibility(View.INVISIBLE)
        requireView().findViewById<TextView>(R.id.tvNickName)
            .setTextColor(getColorCompat(context, R.color.text_color_five))
        requireView().findViewById<SadaTextView>(R.id.tvVipExpireTime)
            .setTextColor(getColorCompat(context, R.color.text_color_fifty))
        requireView().findViewById<SadaTextView>(R.id.tvVipExpireTime)
            .setText(getStringCompat(context, R.string.not_is_vip_text))
        requireView().findViewById<ConstraintLayout>(R.id.cslHeadBg)
            .setBackgroundResource(R.drawable.ic_vip_head_bg)
        requireView().findViewById<SadaTextView>(R.id.tvOpenVipTipLeft)
            .setTextColor(getColorCompat(context, R.color.text_color_seven))
        requireView().findViewById<SadaTextView>(R.id.tvOpenVipTipLeft)
            .setText(getStringCompat(context, R.string.open_vip_enjoy_benefits_text))
        requireView().findViewById<TextView>(R.id.tvOpenVipTipRight)
            .setVisibility(View.GONE)
        requireView().findViewById<ImageView>(R.id.ivYssmft)
            .setImageResource(R.drawable.icon_yssmft)
        requireView().findViewById<ImageView>(R.id.ivDjmfs)
            .setImageResource(R.drawable.icon_djmfs)
        requireView().findViewById<ImageView>(R.id.ivXsmfk)
            .setImageResource(R.drawable.icon_xsmfk)
        requireView().findViewById<ImageView>(R.id.ivQcwgg)
            .setImageResource(R.drawable.icon_qcwgg)
        requireView().findViewById<SadaTextView>(R.id.tvOpenVip)
            .setBackgroundResource(R.drawable.ic_button_vip_ljkt)
        requireView().findViewById<SadaTextView>(R.id.tvOpenVip)
            .setText(getStringCompat(context, R.string.open_immediately_text))
        requireView().findViewById<SadaTextView>(R.id.tvOpenVip)
            .setTextColor(getColorCompat(context, R.color.text_color_three))

    }
}
