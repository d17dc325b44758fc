/*
 * Binds a short-video carousel template. A BannerViewPager shows shortVideoMediaList as rounded
 * cards with part of the neighbouring pages revealed. A page-change callback keeps a blurred
 * backdrop image and a name label in step with the selected card, and bindData wires each card's
 * click to videoMediaClick with a report carrying the real data index. Order matters: the adapter
 * is set before create() supplies the list. The callback is then registered and called once by
 * hand, so the backdrop is filled before any swipe.
 */
package com.example.sadas.brvah.provider

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView

import androidx.viewpager2.widget.ViewPager2

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.brvah.SHORT_VIDEO_SLIDE_RECOMMEND_LIST_ITEM_TYPE
import com.example.sadas.entity.VideoMediaInfo
import com.example.sadas.ext.getScreenWidth
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.transformer.MediaSlideRecommendTransformer
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.utils.BannerUtils

/**
 * videoMediaClick receives every card tap, and pageId goes into each report.
 */
class ShortVideoSlideRecommendProvider(
    val videoMediaClick: (videoMediaInfo: VideoMediaInfo, reportData: TemplateReportData) -> Unit,
    val pageId: String,
    override val itemViewType: Int = SHORT_VIDEO_SLIDE_RECOMMEND_LIST_ITEM_TYPE,
    override val layoutId: Int = R.layout.template_short_video_slide_recommend
) :
    BaseItemProvider<TemplateShortVideoSlideRecommend>() {

    override fun convert(
        helper: BaseViewHolder,
        templateItem: TemplateShortVideoSlideRecommend
    ) {
        helper.getView<BannerViewPager<VideoMediaInfo>>(R.id.bvpShortVideoSlideRecommendBanner)
            .apply {
                // The reveal width is 31.5% of the screen width, truncated. On a 1080 px wide
                // screen, 1080 × 0.315 = 340.2, so the result is 340 px.
                setRevealWidth((this@ShortVideoSlideRecommendProvider.context.getScreenWidth() * 0.315f).toInt())
                setPageTransformer(MediaSlideRecommendTransformer())
                // The anonymous adapter captures templateItem, so clicks report against the
                // template from this bind.
                setAdapter(object :
                    BaseBannerAdapter<VideoMediaInfo>() {
                    override fun bindData(
                        holder: com.zhpan.bannerview.BaseViewHolder<VideoMediaInfo>,
                        data: VideoMediaInfo,
                        position: Int,
                        pageSize: Int
                    ) {
                        // Cards load imageUrl with corners rounded by 8 dp, converted to whole
                        // pixels.
                        holder.itemView.findViewById<ImageView>(R.id.ivBannerImage)
                            .loadImage(data.imageUrl, ImageOptions().apply {
                                cornersRadius = dpToPx(8f).toInt()
                            })
                        holder.itemView.singleClick {
                            // The report uses the template's instanceName as its label, a fixed
                            // "video" type and dramaNameCn. The position goes through
                            // getRealPosition against the list size because the pager position
                            // need not equal the data index.
                            videoMediaClick.invoke(
                                data,
                                TemplateReportData(
                                    pageId,
                                    templateItem.instanceName,
                                    BannerUtils.getRealPosition(
                                        position,
                                        templateItem.shortVideoMediaList.size
                                    ).toString(),
                                    "video",
                                    data.dramaNameCn
                                )
                            )
                        }
                    }


                    override fun getLayoutId(viewType: Int): Int {
                        return R.layout.item_media_slide_recommend
                    }
                })
                // create() hands the list to the banner. It comes after setAdapter and
                // setPageTransformer so the banner is built with both already in place.
                create(templateItem.shortVideoMediaList)
                val callback = object :
                    ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        // This uses the same mapping as the click report, so the backdrop and name
                        // follow the card that holds the real index.
                        val realPosition = BannerUtils.getRealPosition(
                            position,
                            templateItem.shortVideoMediaList.size
                        )
                        // getOrNull turns an out-of-range index, including any index into an empty
                        // list, into a null url and a null name instead of throwing.
                        helper.itemView.findViewById<ImageView>(R.id.ivCurrentShortVideoBlurImage)
                            .loadImage(templateItem.shortVideoMediaList.getOrNull(realPosition)?.imageUrl,
                                ImageOptions().apply {
                                    blur = true
                                })
                        helper.itemView.findViewById<SadaTextView>(R.id.tvCurrentShortVideoName).text =
                            templateItem.shortVideoMediaList.getOrNull(realPosition)?.name
                    }
                }
                this.registerOnPageChangeCallback(callback)
                // Show the blurred background and name of the first item right away
                callback.onPageSelected(0)
                helper.itemView.findViewById<ImageView>(R.id.ivCurrentShortVideoBlurImage).apply {
                    clipToOutline = true
                    // The outline reads the view's current width and height each time it is
                    // requested, so the 15 dp rounded clip follows the backdrop if the view is
                    // resized.
                    outlineProvider = object : ViewOutlineProvider() {
                        override fun getOutline(view: View, outline: Outline) {
                            outline.setRoundRect(0, 0, view.width, view.height, dpToPx(15f))
                        }
                    }
                }
                // The carousel title comes from the template itself and is set again on every
                // bind.
                helper.itemView.findViewById<SadaTextView>(R.id.tvShortVideoSlideRecommendTitle).text =
                    templateItem.shortVideoSlideRecommendTitle
            }
    }
}
