/*
 * Binds one carousel template row: a BannerViewPager shows the template's mediaList as rounded
 * cover pages, and a header above it mirrors whichever page is selected. The header shows a
 * blurred cover, the media name and one tag chip per comma-separated type. A page-change callback
 * keeps the header in sync, and it is also called once by hand so the first page shows before any
 * swipe. Clicking a page passes its MediaInfo and a TemplateReportData to mediaClick.
 */
package com.example.sadas.brvah.provider

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.brvah.MEDIA_SLIDE_RECOMMEND_LIST_ITEM_TYPE
import com.example.sadas.entity.MediaInfo
import com.example.sadas.ext.getColorCompat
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
 * @property mediaClick Function2<[@kotlin.ParameterName] MediaInfo, [@kotlin.ParameterName] TemplateReportData, Unit>
 * @property pageId String
 * @property itemViewType Int
 * @property layoutId Int
 */
class MediaSlideRecommendProvider constructor(
    val mediaClick: (MediaInfo, TemplateReportData) -> Unit,
    val pageId: String,
    override val itemViewType: Int = MEDIA_SLIDE_RECOMMEND_LIST_ITEM_TYPE,
    override val layoutId: Int = R.layout.template_media_slide_recommend
) : BaseItemProvider<TemplateMediaSlideRecommend>() {

    /**
     * Runs whenever the row is bound; every view is looked up from helper, so nothing outlives a
     * single bind except the registered callback.
     */
    override fun convert(helper: BaseViewHolder, templateName: TemplateMediaSlideRecommend) {
        val bannerViewPager = helper.getView<BannerViewPager<MediaInfo>>(R.id.bvpMediaSlideRecommendBanner).apply {
            // Each side shows 31.5% of the screen width of the neighbouring pages; on a 1080 px
            // wide screen that is 340.2, truncated to 340 px.
            this.setRevealWidth((this@MediaSlideRecommendProvider.context.getScreenWidth() * 0.315f).toInt())
            this.setPageTransformer(MediaSlideRecommendTransformer())
            setAdapter(object : BaseBannerAdapter<MediaInfo>() {
                override fun bindData(
                    holder: com.zhpan.bannerview.BaseViewHolder<MediaInfo>,
                    data: MediaInfo,
                    position: Int,
                    pageSize: Int
                ) {
                    holder.itemView.findViewById<ImageView>(R.id.ivBannerImage)
                        .loadImage(data.imageUrl, imageOptions = ImageOptions().apply {
                            // 8 dp is converted to pixels and truncated to an Int, because the
                            // option takes whole pixels.
                            cornersRadius = 8f.dpToPx().toInt()
                        })
                    holder.itemView.singleClick {
                        // Banner positions can run past the list size, so getRealPosition maps
                        // them back to an index inside mediaList before it is reported as a
                        // string.
                        mediaClick.invoke(data, TemplateReportData(pageId, templateName.instanceName, BannerUtils.getRealPosition(position, templateName.mediaList.size).toString(), "audio", data.albumNameCn))
                    }
                }

                override fun getLayoutId(viewType: Int): Int = R.layout.item_media_slide_recommend
            })
            // create hands the list to the banner; the adapter above must be set before this call.
            create(templateName.mediaList)
        }

        // Each lookup maps the pager position to a real index, and getOrNull yields null when that
        // index falls outside mediaList. In that case the name is set to null and no tag chips are
        // added.
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                helper.itemView.findViewById<ImageView>(R.id.ivCurrentMediaBlurImage).loadImage(templateName.mediaList.getOrNull(BannerUtils.getRealPosition(position, templateName.mediaList.size))?.imageUrl, imageOptions = ImageOptions().apply {
                    blur = true
                })
                helper.itemView.findViewById<SadaTextView>(R.id.tvCurrentMediaName).text = templateName.mediaList.getOrNull(BannerUtils.getRealPosition(position, templateName.mediaList.size))?.name
                // Chips from the previously selected page are removed first; otherwise every page
                // change would append more tags.
                helper.itemView.findViewById<LinearLayout>(R.id.llCurrentMediaType).removeAllViews()
                // A typeName such as "a,b" gives two chips, "a" and "b". Each chip is 9 sp text
                // with 5 dp horizontal and 3 dp vertical padding, and an 8 dp left margin.
                templateName.mediaList.getOrNull(BannerUtils.getRealPosition(position, templateName.mediaList.size))?.typeName?.split(",")?.forEach {
                    helper.itemView.findViewById<LinearLayout>(R.id.llCurrentMediaType).addView(SadaTextView(context).apply {
                        this.text = it
                        this.textSize = 9f
                        this.setTextColor(context.getColorCompat(R.color.text_color_three))
                        this.setBackgroundResource(R.drawable.shape_solid_bg_color_twenty_six_3)
                        this.setPadding(5f.dpToPx().toInt(), 3f.dpToPx().toInt(), 5f.dpToPx().toInt(), 3f.dpToPx().toInt())
                    }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { leftMargin = (8f.dpToPx().toInt()) })
                }
            }
        }
        bannerViewPager.registerOnPageChangeCallback(callback)
        // Registering the callback does not fire it, so page 0 is selected by hand to fill the
        // header at bind time.
        callback.onPageSelected(0)

        helper.itemView.findViewById<ImageView>(R.id.ivCurrentMediaBlurImage).clipToOutline = true
        // The outline is a rectangle with 15 dp corners, sized from the view's current width and
        // height, and clipToOutline crops the blurred image to it.
        helper.itemView.findViewById<ImageView>(R.id.ivCurrentMediaBlurImage).outlineProvider = object :
            ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, 15f.dpToPx())
            }
        }

        helper.itemView.findViewById<SadaTextView>(R.id.tvMediaSlideRecommendTitle).text = templateName.mediaSlideRecommendTitle
    }

}
