/*
 * Builds the pages of a ViewPager reader from a list of NovelContentPage items. instantiateItem
 * inflates one of two layouts per item: a book-details page when isDetails is set, otherwise a
 * text page. Both are styled from the shared bookStyleConfig and then added to the container. The
 * created view is itself the page key, so destroyItem removes it and isViewFromObject compares by
 * identity. isInBookshelf and detailView are shared state: setCollectUi reads the flag and records
 * the details view, so the shelf button can be restyled later by calling it again with that view.
 */
package com.example.sadas.a_novel.adapter

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.viewpager.widget.PagerAdapter

import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.example.sadas.a_novel.BookConfigInfo
import com.example.sadas.a_novel.bookStyleConfig
import com.example.sadas.a_novel.entity.NovelContentPage
import com.example.sadas.a_ttadv.request.UIUtils
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.isShowAdvAward
import com.example.sadas.ext.novelIsLock
import com.example.sadas.ext.singleClick
import com.example.sadas.store.bookRewardTimes
import com.example.sadas.store.userLanguage
import com.example.sadas.typeface.SADA_KARAK_TYPEFACE
import com.example.sadas.typeface.SADA_NUMBER_TYPEFACE
import com.example.sadas.utils.Bus
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.loadImage
import com.example.sadas.view.JustifiedTextView

/**
 * 书籍阅读页面Adapter
 */
class BookReadPageAdapter(
    private val context: Context,
    private val pages: List<NovelContentPage>
) : PagerAdapter() {
    /**
     * Read only inside setCollectUi, so changing it does not alter an already built details page
     * until setCollectUi runs again on detailView.
     */
    var isInBookshelf = false
    /**
     * Holds the last view passed to setCollectUi and stays null until a details page has been
     * built.
     */
    var detailView: View? = null
    fun getData(): List<NovelContentPage> = pages

    override fun getCount(): Int = pages.size

    /**
     * bookStyleConfig is read at creation time, so a page keeps the colors it was built with until
     * the pager instantiates it again.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = pages[position]
        val view = if (item.isDetails) {
            createDetailsView(container, item, bookStyleConfig)
        } else {
            createPageView(container, item, bookStyleConfig)
        }
        container.addView(view)
        return view
    }

    /**
     * Every lookup goes through detailsData!!, so an item with isDetails set must carry
     * detailsData or building the page throws NullPointerException.
     */
    private fun createDetailsView(
        container: ViewGroup,
        item: NovelContentPage,
        bookConfigInfo: BookConfigInfo
    ): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_book_details, container, false)

        // 主容器
        val containerView = view.findViewById<LinearLayout>(R.id.ll_parent_container)
        // A tap anywhere on the main container runs createDetailsViewClick through singleClick.
        containerView.singleClick { createDetailsViewClick() }

        // 封面
        view.findViewById<ImageView>(R.id.iv_cover)
            .loadImage(item.detailsData!!.cover, ImageOptions().apply {
                this.cornersRadius = 10f.dpToPx().toInt()
            })

        // 添加按钮
        view.findViewById<ImageView>(R.id.ivAdd).setImageResource(
            if (bookConfigInfo.dark)
                R.drawable.src_add_book_shelf_other
            else
                R.drawable.src_add_book_shelf_night
        )

        // 书名
        setTextAndColor(
            view, R.id.tvBookName, item.detailsData!!.bookName,
            if (bookConfigInfo.dark) R.color.text_color_five else R.color.text_color_eight
        )

        // 介绍
        setTextAndColor(
            view, R.id.tvIntroduction, item.detailsData!!.description,
            if (bookConfigInfo.dark) R.color.text_color_five else R.color.text_color_eight
        )

        // 简介标题颜色
        view.findViewById<TextView>(R.id.tvIntroductionTitle).setTextColor(
            context.getColorCompat(if (bookConfigInfo.dark) R.color.text_color_five else R.color.text_color_eight)
        )

        // 设置标签
        setDetailsTags(view, item, bookConfigInfo)

        // 设置背景和事件
        setBackgroundAndEvents(view, bookConfigInfo)
        // Runs last and also stores this view in detailView, so later calls to setCollectUi can
        // refresh the shelf button on it.
        setCollectUi(view, bookConfigInfo)

        return view
    }

    /**
     * Finds viewId inside containerView and resolves colorRes through the text view's own context;
     * a null textInfo is handed straight to TextView.text.
     */
    private fun setTextAndColor(
        containerView: View,
        @IdRes viewId: Int,
        textInfo: String?,
        @ColorRes colorRes: Int
    ) {
        val textView = containerView.findViewById<TextView>(viewId)
        textView.text = textInfo
        textView.setTextColor(textView.context.getColorCompat(colorRes))
    }

    private fun setDetailsTags(
        view: View,
        item: NovelContentPage,
        bookConfigInfo: BookConfigInfo
    ) {
        val tagParent = view.findViewById<LinearLayout>(R.id.llLabParent)
        val tag1 = view.findViewById<TextView>(R.id.tvLab1)
        val tag2 = view.findViewById<TextView>(R.id.tvLab2)
        arrayOf(tag1, tag2).forEach { textView ->
            textView.setTextColor(context.getColorCompat(bookConfigInfo.detailsLabelTextColor))
            textView.setBackgroundResource(bookConfigInfo.detailsLabelBgRes)
        }
        // Example: tags ["a"] shows tvLab1 with "a", hides tvLab2 and keeps the row; an empty list
        // hides both labels and the parent row.
        val tags = item.detailsData!!.tagNames
        tag1.isVisible = tags.isNotEmpty()
        tag1.text = tags.getOrNull(0).orEmpty()
        tag2.isVisible = tags.size > 1
        tag2.text = tags.getOrNull(1).orEmpty()
        tagParent.isVisible = tags.isNotEmpty()
    }

    private fun setBackgroundAndEvents(view: View, bookConfigInfo: BookConfigInfo) {
        // 设置内容背景
        view.findViewById<LinearLayout>(R.id.ll_parent_container)
            .setBackgroundResource(bookConfigInfo.contentBackground)

        // 设置返回按钮图标和文字颜色
        view.findViewById<ImageView>(R.id.iv_back)
            .setImageResource(bookConfigInfo.titleBackBtnImgRes)
        // Only colors the label; the back icon comes from titleBackBtnImgRes just above.
        view.findViewById<TextView>(R.id.tvBack)
            .setTextColor(context.getColorCompat(bookConfigInfo.smallTitleTextColor))

        // 设置返回按钮点击事件
        view.findViewById<LinearLayout>(R.id.llBack).singleClick {
            Bus.post("read_act_back", true)
        }

        // 设置描边线背景
        arrayOf(R.id.vStrokeLine1, R.id.vStrokeLine2).forEach {
            // Both stroke lines share one background resource from the config.
            view.findViewById<View>(it)
                .setBackgroundResource(bookConfigInfo.detailsStrokeLineBgRes)
        }

        // 设置水平线颜色
        arrayOf(R.id.vLineLeft, R.id.vLineRight).forEach {
            view.findViewById<View>(it).setBackgroundResource(bookConfigInfo.detailsHorizontalLineColor)
        }

        // 设置书籍图标
        view.findViewById<ImageView>(R.id.ivBookIcon).setImageResource(bookConfigInfo.detailsBookIcon)
    }

    fun setCollectUi(view: View, bookConfigInfo: BookConfigInfo) {
        detailView = view
        val bookAdd = view.findViewById<TextView>(R.id.tvBookAdd)
        // ColorStateList picks the first state set that matches, so the selected entry must come
        // before the empty set, which matches every state and acts as the fallback.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf()
            ),
            intArrayOf(
                SadaApplication.application.getColorCompat(
                    if (bookConfigInfo.dark) R.color.text_color_eight else R.color.text_color_forty_three
                ),
                SadaApplication.application.getColorCompat(
                    if (bookConfigInfo.dark) R.color.text_color_thirty_five else R.color.text_color_thirty_seven
                )
            )
        )
        bookAdd.setTextColor(colorStateList)
        val llAddBook = view.findViewById<LinearLayout>(R.id.llAddBook)
        // ViewGroup.setSelected passes the selected state to its children, which is how a child
        // text view reaches the selected color in the list above.
        llAddBook.isSelected = isInBookshelf
        bookAdd.text =
            context.getStringCompat(if (isInBookshelf) R.string.already_in_book_shelf_text else R.string.add_book_shelf_text)
        // The click only runs addBookToShelfClick; the text and selected state here change only
        // when setCollectUi is called again after isInBookshelf is updated.
        llAddBook.singleClick { addBookToShelfClick() }
    }

    private fun createPageView(
        container: ViewGroup,
        item: NovelContentPage,
        info: BookConfigInfo
    ): View {
        // Text, background and click handlers are each set by their own helper on this freshly
        // inflated page.
        val view = LayoutInflater.from(context).inflate(R.layout.page_layout, container, false)
        setPageText(view, item, info)
        setPageBackground(view, item, info)
        setPageActions(view, item, info)
        return view
    }

    private fun setPageText(view: View, item: NovelContentPage, info: BookConfigInfo) {
        // 设置标题
        setTextAndColor(view, R.id.title, item.title, info.smallTitleTextColor)
        // 设置内容
        view.findViewById<JustifiedTextView>(R.id.content).apply {
            this.text = item.pageContent
            this.setTextColor(this.context.getColorCompat(info.contentTextColor))
            // The size is the value getSpValue returns for the key read_text_size, with 16f passed
            // as its argument, in sp units.
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, "read_text_size".getSpValue(16f))
            this.setLineSpacing(25)
            // The font file is loaded from assets again each time a page is built.
            this.setTypeFace(Typeface.createFromAsset(this.context.assets, "fonts/uy_font.TTF"))
            // An empty pageContent hides the body text view.
            this.isVisible = item.pageContent.length > 0
        }
        view.findViewById<TextView>(R.id.tvBigTitle).apply {
            this.setTextColor(this.context.getColorCompat(info.bigTitleTextColor))
            this.setTextSize("read_title_text_size".getSpValue(25f))
            // The big title shows only on a chapter's first page; other pages clear its text.
            this.isVisible = item.isFirstPage
            this.text = if (item.isFirstPage) item.title else ""
        }
    }

    private fun setPageBackground(view: View, item: NovelContentPage, info: BookConfigInfo) {
        view.findViewById<CardView>(R.id.cvNativeStreamAdvContainer).apply {
            this.setCardBackgroundColor(this.context.getColorCompat(info.contentBackground))
            this.setBackgroundColor(this.context.getColorCompat(info.contentBackground))
        }
        view.findViewById<FrameLayout>(R.id.ll_adv_container).apply {
            // Only end pages host the feed ad; other pages drop any leftover child and hide the
            // container.
            if (item.isEnd) {
                if (childCount > 0) {
                    removeAllViews()
                }
                item.ttFeedAdView?.let { adView ->
                    this.isVisible = true
                    // A View can have only one parent and addView throws IllegalStateException
                    // otherwise, so the ad view is detached from wherever it was shown before.
                    UIUtils.removeFromParent(adView)
                    this.addView(adView)
                } ?: run {
                    this.isVisible = false
                }
            } else {
                if (childCount > 0) {
                    removeAllViews()
                }
                this.isVisible = false
            }
        }
        // The lock layout shows when novelIsLock returns true for the item's viewModel and isBuy.
        view.findViewById<View>(R.id.layout_novel_read_buy_vip).isVisible =
            novelIsLock(item.viewModel, item.isBuy)
        view.findViewById<View>(R.id.layout_novel_read_buy_vip)
            .setBackgroundResource(info.subVipTipBgRes)
        val soundWave = info.imgAdvSoundWave
        view.findViewById<ImageView>(R.id.ivImgAdvSoundWaveLeft)
            .setImageResource(soundWave)
        view.findViewById<ImageView>(R.id.ivImgAdvSoundWaveRight)
            .setImageResource(soundWave)
    }

    private fun setPageActions(view: View, item: NovelContentPage, info: BookConfigInfo) {
        view.findViewById<View>(R.id.llBack).singleClick {
            Bus.post("read_act_back", true)
        }
        view.findViewById<TextView>(R.id.tvSubVipFreeAdvReadAllNovel).apply {
            this.setBackgroundResource(info.subVIpReadAllNovelBtnBgRes)
            this.setTextColor(this.context.getColorCompat(info.subVIpReadAllNovelTextColor))
            // Uyghur (uy) uses 13f and every other language 16f; 287 likewise uses 16f against 25f
            // and swaps the typeface.
            this.textSize = if (userLanguage == "uy") 13f else 16f
            singleClick { readingSubVipFreeAdvReadAllNovel() }
        }
        view.findViewById<TextView>(R.id.tvSubVipTipTitleTextColor).apply {
            this.textSize = if (userLanguage == "uy") 16f else 25f
            this.typeface = if (userLanguage == "uy") SADA_KARAK_TYPEFACE else SADA_NUMBER_TYPEFACE
            this.setTextColor(this.context.getColorCompat(info.subVipTipTitleTextColor))
        }
        view.findViewById<TextView>(R.id.tvOpenFreeReadModel).apply {
            // Shown only when isShowAdvAward returns true for this item's viewModel and isBuy.
            this.isVisible = isShowAdvAward(item.viewModel, item.isBuy)
            this.setBackgroundResource(info.openFreeReadModelBtnBgRes)
            // bookRewardTimes is formatted into the string's placeholder at build time, so a later
            // change shows only on newly built pages.
            this.text = String.format(
                this.context.getString(R.string.open_free_read_model_text),
                bookRewardTimes.toString()
            )
            singleClick { readingOpenFreeReadModel() }
        }
        // Each of the three tap zones gets a listener that checks the clicked view's id and posts
        // the matching bus event (left, right or center) with true.
        arrayOf(R.id.vLeft, R.id.vRight, R.id.vCenter).forEachIndexed { _, i ->
            view.findViewById<View>(i).setOnClickListener {
                when (it.id) {
                    R.id.vLeft -> {
                        Bus.post("read_click_view_pager_left", true)
                    }

                    R.id.vRight -> {
                        Bus.post("read_click_view_pager_right", true)
                    }

                    R.id.vCenter -> {
                        Bus.post("read_click_view_pager", true)
                    }
                }
            }
        }
    }

    // 详情页点击：切换菜单
    private fun createDetailsViewClick() = Bus.post("read_click_view_pager", true)

    private fun addBookToShelfClick() = Bus.post("read_click_book_shelf", true)

    private fun readingSubVipFreeAdvReadAllNovel() = Bus.post("sub_book_vip", true)

    private fun readingOpenFreeReadModel() = Bus.post("open_free_read_model", true)

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the view returned by instantiateItem, so the cast holds for items this adapter
        // created.
        container.removeView(obj as View)
    }

    /**
     * Identity comparison works because instantiateItem returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
