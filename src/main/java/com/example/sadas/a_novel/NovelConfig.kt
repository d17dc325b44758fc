/*
 * Splits a chapter's text into screen pages for the reader and holds the reader's colour and icon
 * themes. initNovelTextPaint fills the top-level metric variables (line height, lines per page)
 * once, and getNovelContentPage reads them to count lines, cut the text at StaticLayout line
 * offsets through createPage, and decide whether the feed ad fits under the text or needs a page
 * of its own. The pages are not returned; they are posted on the "read_novel_data_paging"
 * LiveEventBus channel, keyed by the chapter index. bookStyleConfig picks a theme from saved
 * preferences on every read.
 */
package com.example.sadas.a_novel

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.widget.TextView
import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.example.sadas.a_novel.entity.BookContentEntity
import com.example.sadas.a_novel.entity.NovelContentPage
import com.example.sadas.a_novel.entity.NovelPagingInfo
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getScreenHeightWindowManager
import com.example.sadas.ext.getScreenWidth
import com.example.sadas.ext.novelIsLock
import com.example.sadas.ext.calculateLineCount
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.getSpValue
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Six reading themes used by bookStyleConfig: entries 0 to 4 are day themes chosen by the
 * "read_style" preference, and entry 5 is the night theme. The arguments are positional, so a new
 * BookConfigInfo field must be inserted at the same place in all six entries. The colours are
 * resolved through SadaApplication.application when this file's top-level properties are first
 * initialized, so the application must be available by then.
 */
val BOOK_STYLE_LIST = arrayOf(
    BookConfigInfo(
        R.color.text_color_five,
        R.color.text_color_eight,
        R.color.text_color_five,
        R.color.bg_color_three,
        R.color.text_color_twelve,
        R.drawable.ic_title_back_book_other,
        R.drawable.ic_back_book_other,
        R.drawable.ic_add_book_shelf_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_menu_book_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_night_model_book_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_is_selected_setting_book_other,
        R.color.text_color_thirty_five,
        R.drawable.img_before_btn_enable_other,
        R.drawable.img_after_btn_enable_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_sub_book_white,
        R.drawable.ic_add_book_white,
        R.color.text_color_thirty_five,
        R.drawable.radius_18dp_06_101010,
        0,
        0,
        R.drawable.ic_play_book_btn_white,
        R.string.night_text,
        true,
        true,
        // url_color
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),  // 可用状态
                intArrayOf()  // 默认状态
            ),
            intArrayOf(
                getColorCompat(SadaApplication.application,R.color.text_color_thirty_five),
                getColorCompat(SadaApplication.application,R.color.text_color_eight)
            )
        ),
        R.drawable.bg_sub_vip_tip_white,
        R.drawable.bg_open_free_read_model_white,
        R.drawable.bg_sub_vip_read_all_novel_radius_line_white,
        R.color.text_color_seven,
        R.drawable.ic_adv_sound_wave_night,
        R.color.text_color_five,
        R.drawable.shape_chapter_list_dialog_bg_white,
        R.drawable.bg_stroke_1dp_white,
        R.drawable.bg_book_detalis_label_white,
        R.color.text_color_seven,
        R.color.bg_color_seventy_nine,
        R.drawable.icon_novel_book_white
    ),
    BookConfigInfo(
        R.color.text_color_five,
        R.color.text_color_eight,
        R.color.text_color_five,
        R.color.bg_color_fifty_six,
        R.color.bg_color_sixty_one,
        R.drawable.ic_title_back_book_other,
        R.drawable.ic_back_book_other,
        R.drawable.ic_add_book_shelf_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_menu_book_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_night_model_book_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_is_selected_setting_book_other,
        R.color.text_color_thirty_five,
        R.drawable.img_before_btn_enable_other,
        R.drawable.img_after_btn_enable_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_sub_book_pink,
        R.drawable.ic_add_book_pink,
        R.color.text_color_thirty_five,
        R.drawable.radius_18dp_06_101010,
        0,
        0,
        R.drawable.ic_play_book_btn_pink,
        R.string.night_text,
        true,
        true,
        // url_color
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),  // 可用状态
                intArrayOf()  // 默认状态
            ),
            intArrayOf(
                getColorCompat(SadaApplication.application,R.color.text_color_thirty_five),
                getColorCompat(SadaApplication.application,R.color.text_color_eight)
            )
        ),
        R.drawable.bg_sub_vip_tip_pink,
        R.drawable.bg_open_free_read_model_pink,
        R.drawable.bg_sub_vip_read_all_novel_radius_line_pink,
        R.color.text_color_forty_two,
        R.drawable.ic_adv_sound_wave_pink,
        R.color.text_color_five,
        R.drawable.shape_chapter_list_dialog_bg_pink,
        R.drawable.bg_stroke_1dp_pink,
        R.drawable.bg_book_detalis_label_pink,
        R.color.text_color_forty_two,
        R.color.bg_color_seventy_eight,
        R.drawable.icon_novel_book_pink
    ),
    BookConfigInfo(
        R.color.text_color_five,
        R.color.text_color_eight,
        R.color.text_color_five,
        R.color.bg_color_fifty_seven,
        R.color.bg_color_sixty_two,
        R.drawable.ic_title_back_book_other,
        R.drawable.ic_back_book_other,
        R.drawable.ic_add_book_shelf_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_menu_book_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_night_model_book_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_is_selected_setting_book_other,
        R.color.text_color_thirty_five,
        R.drawable.img_before_btn_enable_other,
        R.drawable.img_after_btn_enable_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_sub_book_popular,
        R.drawable.ic_add_book_popular,
        R.color.text_color_thirty_five,
        R.drawable.radius_18dp_06_101010,
        0,
        0,
        R.drawable.ic_play_book_btn_purple,
        R.string.night_text,
        true,
        true,
        // url_color
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),  // 可用状态
                intArrayOf()  // 默认状态
            ),
            intArrayOf(
                getColorCompat(SadaApplication.application,R.color.text_color_thirty_five),
                getColorCompat(SadaApplication.application,R.color.text_color_eight)
            )
        ),
        R.drawable.bg_sub_vip_tip_purple,
        R.drawable.bg_open_free_read_model_purple,
        R.drawable.bg_sub_vip_read_all_novel_radius_line_purple,
        R.color.text_color_forty_one,
        R.drawable.ic_adv_sound_wave_popular,
        R.color.text_color_five,
        R.drawable.shape_chapter_list_dialog_bg_purple,
        R.drawable.bg_stroke_1dp_purple,
        R.drawable.bg_book_detalis_label_purple,
        R.color.text_color_forty_one,
        R.color.bg_color_seventy_seven,
        R.drawable.icon_novel_book_purple
    ),
    BookConfigInfo(
        R.color.text_color_five,
        R.color.text_color_eight,
        R.color.text_color_five,
        R.color.bg_color_fifty_two,
        R.color.bg_color_fifty_three,
        R.drawable.ic_title_back_book_other,
        R.drawable.ic_back_book_other,
        R.drawable.ic_add_book_shelf_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_menu_book_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_night_model_book_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_is_selected_setting_book_other,
        R.color.text_color_thirty_five,
        R.drawable.img_before_btn_enable_other,
        R.drawable.img_after_btn_enable_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_sub_book_green,
        R.drawable.ic_add_book_green,
        R.color.text_color_thirty_five,
        R.drawable.radius_18dp_06_101010,
        0,
        0,
        R.drawable.ic_play_book_btn_green,
        R.string.night_text,
        true,
        true,
        // url_color
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),  // 可用状态
                intArrayOf()  // 默认状态
            ),
            intArrayOf(
                getColorCompat(SadaApplication.application,R.color.text_color_thirty_five),
                getColorCompat(SadaApplication.application,R.color.text_color_eight)
            )
        ),
        R.drawable.bg_sub_vip_tip_green,
        R.drawable.bg_open_free_read_model_green,
        R.drawable.bg_sub_vip_read_all_novel_radius_line_green,
        R.color.text_color_forty,
        R.drawable.ic_adv_sound_wave_green,
        R.color.text_color_five,
        R.drawable.shape_chapter_list_dialog_bg_green,
        R.drawable.bg_stroke_1dp_green,
        R.drawable.bg_book_detalis_label_green,
        R.color.text_color_forty,
        R.color.bg_color_seventy_five,
        R.drawable.icon_novel_book_green
    ),
    BookConfigInfo(
        R.color.text_color_five,
        R.color.text_color_eight,
        R.color.text_color_five,
        R.color.bg_color_fifty_eight,
        R.color.bg_color_sixty_three,
        R.drawable.ic_title_back_book_other,
        R.drawable.ic_back_book_other,
        R.drawable.ic_add_book_shelf_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_menu_book_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_night_model_book_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_is_selected_setting_book_other,
        R.color.text_color_thirty_five,
        R.drawable.img_before_btn_enable_other,
        R.drawable.img_after_btn_enable_other,
        R.color.text_color_thirty_five,
        R.drawable.ic_sub_book_yellow,
        R.drawable.ic_add_book_yellow,
        R.color.text_color_thirty_five,
        R.drawable.radius_18dp_06_101010,
        0,
        0,
        R.drawable.ic_play_book_btn_yellow,
        R.string.night_text,
        true,
        true,
        // url_color
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),  // 可用状态
                intArrayOf()  // 默认状态
            ),
            intArrayOf(
                getColorCompat(SadaApplication.application,R.color.text_color_thirty_five),
                getColorCompat(SadaApplication.application,R.color.text_color_eight)
            )
        ),
        R.drawable.bg_sub_vip_tip_yellow,
        R.drawable.bg_open_free_read_model_yellow,
        R.drawable.bg_sub_vip_read_all_novel_radius_line_yellow,
        R.color.text_color_thirty_nine,
        R.drawable.ic_adv_sound_wave_yellow,
        R.color.text_color_five,
        R.drawable.shape_chapter_list_dialog_bg_green,
        R.drawable.bg_stroke_1dp_yellow,
        R.drawable.bg_book_detalis_label_yellow,
        R.color.text_color_thirty_nine,
        R.color.bg_color_seventy_six,
        R.drawable.icon_novel_book_yellow
    ),
    BookConfigInfo(
        R.color.text_color_eight,
        R.color.text_color_thirty_six,
        R.color.text_color_eight,
        R.color.bg_color_sixty_four,
        R.color.bg_color_forty,
        R.drawable.ic_title_back_book_night,
        R.drawable.ic_back_book_night,
        R.drawable.ic_add_book_shelf_night,
        R.color.text_color_thirty_seven,
        R.drawable.ic_menu_book_night,
        R.color.text_color_thirty_seven,
        R.drawable.ic_night_model_book_night,
        R.color.text_color_thirty_seven,
        R.drawable.ic_is_selected_setting_book_night,
        R.color.text_color_thirty_seven,
        R.drawable.img_before_btn_enable_night,
        R.drawable.img_after_btn_enable_night,
        R.color.text_color_thirty_seven,
        R.drawable.ic_sub_book_night,
        R.drawable.ic_add_book_night,
        R.color.text_color_thirty_seven,
        R.drawable.radius_18dp_06_fff,
        0,
        0,
        R.drawable.ic_play_book_btn_night,
        R.string.day_text,
        false,
        false,
        // url_color
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),  // 可用状态
                intArrayOf()  // 默认状态
            ),
            intArrayOf(
                getColorCompat(SadaApplication.application,R.color.text_color_thirty_five),
                getColorCompat(SadaApplication.application,R.color.text_color_thirty_eight)
            )
        ),
        R.drawable.bg_sub_vip_tip_night,
        R.drawable.bg_open_free_read_model_night,
        R.drawable.bg_sub_vip_read_all_novel_radius_line_night,
        R.color.text_color_seven,
        R.drawable.ic_adv_sound_wave_night,
        R.color.text_color_thirty_seven,
        R.drawable.shape_chapter_list_dialog_bg_night,
        R.drawable.bg_stroke_1dp_night,
        R.drawable.bg_book_detalis_label_night,
        R.color.text_color_fifty,
        R.color.bg_color_eighty,
        R.drawable.icon_novel_book_night
    )
)

/**
 * Computes the page metrics shared by the paging code. It runs only when the paint has not been
 * created yet or isNeedInitNovelTextPaint is set, so a change to "read_text_size" or titleHeight
 * takes effect only after the flag is raised.
 */
fun Activity.initNovelTextPaint() {
    if (!::novelTextPaint.isInitialized || isNeedInitNovelTextPaint) {
        // The TextView only turns the stored sp size into a pixel-sized paint; its own paint
        // object becomes novelTextPaint, so line measuring uses the same size the reader view
        // would use.
        val textView = TextView(this)
        val textSizeSp = getSpValue("read_text_size", 16f)
        textView.textSize = textSizeSp
        novelTextPaint = textView.paint

        novelTextPaint.textAlign = Paint.Align.RIGHT
        // The typeface affects glyph widths and font metrics, so it must be set before textHeight
        // is taken and before any line counting.
        novelTextPaint.typeface =
            Typeface.createFromAsset(assets, "fonts/uy_font.TTF")

        // Line height is the font's bottom minus its top plus 25 px of spacing; for example, top
        // -40 and bottom 12 give 52 + 25 = 77 px.
        textHeight =
            novelTextPaint.fontMetrics.bottom - novelTextPaint.fontMetrics.top + 25
        // 94dp and 32dp are taken off the screen height for the space around the text; the first
        // page also loses titleHeight, which defaults to 0 and then leaves both pages the same
        // size.
        contentH = getScreenHeightWindowManager(this) - dpToPx(94f) - dpToPx(32f)
        firstPageHeight = contentH - titleHeight

        // Example: contentH 2000 px and textHeight 60 px give ceil(33.3) = 34, minus 1 = 33 lines,
        // so a partly visible line is never counted as a full one.
        pageLines = ceil(contentH.toDouble() / textHeight).toInt() - 1
        firstPageLines = ceil(firstPageHeight.toDouble() / textHeight).toInt() - 1

        // Cleared only after every metric is written, so the next call skips the work until
        // someone sets the flag again.
        isNeedInitNovelTextPaint = false
    }
}

/**
 * Pages one chapter and posts the result exactly once on "read_novel_data_paging". There are three
 * outcomes: a locked chapter gives a single empty page, a chapter that fits the first page gives
 * one or two pages, and anything longer is cut page by page along a StaticLayout.
 */
fun Activity.getNovelContentPage(data: BookContentEntity, curChapPosition: Int) {
    val content = data.content
    // Must come before the line counting below, which reads novelTextPaint, firstPageLines,
    // pageLines and textHeight.
    initNovelTextPaint()

    // The lines are counted on the same StaticLayout whose line ends cut the pages, so the page
    // count and the page boundaries agree.
    val width = getScreenWidth(this) - dpToPx(32f)

    val staticLayout: StaticLayout = StaticLayout.Builder.obtain(content, 0, content.length, novelTextPaint, width.toInt()).build()
    var totalLines = staticLayout.lineCount

    val novelPages = mutableListOf<NovelContentPage>()

    // A locked chapter gets a single page with startPos and endPos both 0, so createPage's
    // substring yields empty text; it is marked last and carries no ad.
    if (novelIsLock(data.viewMode, data.isBuy)) {
        novelPages.add(
            createPage(
                data = data,
                content = content,
                curChapPosition = curChapPosition,
                startPos = 0,
                endPos = 0,
                progress = 100,
                isFirstPage = true,
                isEnd = true,
                ttFeedAdView = null
            )
        )
        LiveEventBus.get("read_novel_data_paging", NovelPagingInfo::class.java)
            .post(NovelPagingInfo(data.index, novelPages))
        return
    }

    // The whole chapter fits on the first page, so no layout is built.
    if (firstPageLines >= totalLines) {
        var isEnd = true
        if (data.ttFeedAdView != null) {
            // The ad is placed under the text only if the leftover height can hold it. Example:
            // firstPageHeight 2000 and 20 lines of 60 px leave 800 px; at density 3, 300dp is 900 px,
            // so isEnd becomes false and the ad moves to an extra page.
            isEnd =  (firstPageHeight - totalLines * textHeight) >= dpToPx(advertHeightBook)
        }

        novelPages.add(
            createPage(
                data = data,
                content = content,
                curChapPosition = curChapPosition,
                startPos = 0,
                endPos = content.length,
                progress = 100,
                isFirstPage = true,
                isEnd = isEnd,
                ttFeedAdView = if(isEnd){data.ttFeedAdView}else{null}
            )
        )

        // Extra empty page that carries the ad; it becomes the last page, so isEnd is true.
        if (!isEnd) {
            novelPages.add(
                createPage(
                    data = data,
                    content = "",
                    curChapPosition = curChapPosition,
                    startPos = 0,
                    endPos = 0,
                    progress = 100,
                    isFirstPage = false,
                    isEnd = true,
                    ttFeedAdView = data.ttFeedAdView
                )
            )
        }

        // Posted reversed like the multi-page path below, so the ad page comes after the text.
        LiveEventBus.get("read_novel_data_paging", NovelPagingInfo::class.java)
            .post(NovelPagingInfo(data.index, novelPages.asReversed()))
        return
    }

    // The layout supplies the character offset where each line ends, which becomes the page
    // boundary.
    val pageNum: Int = calculatePageNum(totalLines)
    for (pageIndex in 0 until pageNum) {
        val pageLinesToUse = if (pageIndex == 0) firstPageLines else firstPageLines + pageLines * pageIndex
        // Each page starts where the previous one ended, so no text is dropped or repeated between
        // pages.
        val startPos: Int = if (pageIndex == 0) 0 else novelPages[pageIndex - 1].endPos
        val endPos: Int = getNovelContentPageEndPosition(pageIndex, pageNum, pageLinesToUse, staticLayout, content)

        // An empty range, for example when an earlier page already reached content.length,
        // produces no page.
        if (startPos < endPos) {
            // Example with pageNum 3: pages get 33, 66 and 100.
            val progress = ((pageIndex + 1).toDouble() / pageNum.toDouble() * 100).toInt()
            var isEnd = pageIndex == pageNum - 1
            // Only the last page can hold the ad, and only when an ad view exists and the ad
            // height converts to a non-zero pixel value.
            if(isEnd && data.ttFeedAdView!=null && dpToPx(advertHeightBook)!=0f){
                isEnd = (abs(totalLines-pageLinesToUse) * textHeight) > dpToPx(advertHeightBook)
            }

            novelPages.add(
                createPage(
                    data = data,
                    content = content,
                    curChapPosition = curChapPosition,
                    startPos = startPos,
                    endPos = endPos,
                    progress = progress,
                    isFirstPage = pageIndex == 0,
                    isEnd = isEnd,
                    ttFeedAdView = if(isEnd){data.ttFeedAdView}else{null}
                )
            )

            //如果广告没显示那么显示广告页
            if(pageIndex == pageNum-1&&data.ttFeedAdView!=null&&!isEnd){
                // Trailing ad-only page; it repeats the last text page's progress.
                novelPages.add(
                    createPage(
                        data = data,
                        content = "",
                        curChapPosition = curChapPosition,
                        startPos = 0,
                        endPos = 0,
                        progress = progress,
                        isFirstPage = false,
                        isEnd = true,
                        ttFeedAdView = data.ttFeedAdView
                    )
                )
            }
        }
    }

    // asReversed hands over a reversed view of the list, so the last page comes first in the
    // posted content.
    LiveEventBus.get("read_novel_data_paging", NovelPagingInfo::class.java).post(
        NovelPagingInfo(
            index = data.index,
            data = novelPages.asReversed()
        )
    )
}

// End offset of a page: the last page takes the rest of the text, others end at the given layout line
private fun getNovelContentPageEndPosition(pageIndex: Int, pageNum: Int, lineIndex: Int, staticLayout: StaticLayout, content: String): Int {
    // The last page always runs to the end of the text, so lines the layout wraps beyond the
    // counted total are not lost.
    return if (pageIndex == pageNum - 1) {
        content.length
    } else {
        // lineIndex counts the lines up to this page's end, so the page ends with line
        // lineIndex - 1; a count at or past lineCount means the page runs to the end of the text.
        val min = minOf(lineIndex, staticLayout.lineCount)
        if (min < staticLayout.lineCount) staticLayout.getLineEnd(min - 1) else content.length
    }
}

/**
 * Builds one page from the chapter entity. The substring needs 0 ≤ startPos ≤ endPos ≤
 * content.length, or it throws StringIndexOutOfBoundsException. Both chapterNovelID and bookId
 * take novelSubSetId.
 */
fun createPage(
    data: BookContentEntity,
    content: String,
    curChapPosition: Int,
    startPos: Int,
    endPos: Int,
    progress: Int,
    isFirstPage: Boolean,
    isEnd: Boolean,
    ttFeedAdView: View?
) = NovelContentPage(
    title = data.title,
    content = content.substring(startPos, endPos),
    startPos = startPos,
    endPos = endPos,
    curChapPosition = curChapPosition,
    novelProgress = progress,
    chapterIndex = data.index,
    chapterNovelID = data.novelSubSetId,
    bookId = data.novelSubSetId,
    isBuy = data.isBuy,
    isFirstPage = isFirstPage,
    isEnd = isEnd,
    ttFeedAdView = ttFeedAdView,
    viewMode = data.viewMode,
    curChapNameCn = data.novelSubsetNameCn
)

/**
 * Counts one first page plus enough full pages for the rest, rounding up. Example: 70 lines,
 * firstPageLines 30 and pageLines 33 give 40 / 33 = 1.21, then ceil gives 2, so 3 pages. A total
 * at or below firstPageLines gives 1.
 */
fun calculatePageNum(totalLineCount: Int): Int {
    return if (totalLineCount > firstPageLines) {
        // Dividing by a Double keeps the remainder, so ceil can round a partly filled last page
        // up; integer division would drop it.
        val remainingLines = (totalLineCount - firstPageLines) / pageLines.toDouble()
        1 + ceil(remainingLines).toInt()
    } else {
        1
    }
}
/**
 * Read from preferences on every access, so a theme change applies at the next read. Night mode
 * overrides "read_style", which defaults to 3, the fourth entry. A stored index outside 0 to 5
 * throws ArrayIndexOutOfBoundsException.
 */
val bookStyleConfig: BookConfigInfo
    get() {
        return if (getSpValue("read_book_is_night_model", false)) {
            BOOK_STYLE_LIST[5]
        } else {
            BOOK_STYLE_LIST[getSpValue("read_style", 3)]
        }
    }
/**
 * Height in pixels available for text on a regular page; written by initNovelTextPaint.
 */
var contentH: Float = 0f
/**
 * Height of one line in pixels, including the 25 px spacing; used to turn line counts into heights
 * for the ad checks.
 */
var textHeight: Float = 0f
/**
 * Lines that fit on the first page; also the line index where the first page ends.
 */
var firstPageLines: Int = 0
/**
 * Lines that fit on every page after the first.
 */
var pageLines: Int = 0
/**
 * Setting this to true makes the next initNovelTextPaint call recompute the paint and every metric
 * above.
 */
var isNeedInitNovelTextPaint: Boolean = false
/**
 * contentH minus titleHeight; only used to derive firstPageLines.
 */
var firstPageHeight: Float = 0f
/**
 * Height in pixels taken from the first page; it is read only during initNovelTextPaint, so it
 * must be set before that call or the flag must be raised afterwards.
 */
var titleHeight: Int = 0

/**
 * Reading this before initNovelTextPaint has run throws UninitializedPropertyAccessException; the
 * paging code calls initNovelTextPaint first for that reason.
 */
lateinit var novelTextPaint: TextPaint

/**
 * Given in dp and converted with dpToPx where it is used, so the pixel height the ad checks
 * compare against changes with screen density.
 */
const val advertHeightBook = 300f
const val advertHeightAudioBook = 300f
const val advertWidth = 300f
