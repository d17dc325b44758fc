/*
 * Binds a media banner. It sizes the indicator, attaches a BaseBannerAdapter that draws each
 * MediaInfo page, and starts the pager on the template's mediaList. Each page shows its image and
 * VIP badge and reports clicks to mediaClick. The current item's bgColorString is posted on the
 * "banner_color_change" LiveEventBus channel at bind time and again on every page selection.
 */
package com.example.sadas.brvah.provider

import android.view.View
import android.widget.ImageView

import androidx.viewpager2.widget.ViewPager2

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.brvah.MEDIA_BANNER_ITEM_TYPE
import com.example.sadas.entity.MediaInfo
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.vipFlag
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.store.recommendIconIsShow
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.ImageOptions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.utils.BannerUtils

/**
 * 有声 Banner
 */
class MediaBannerProvider(
    val pageId: String,
    val mediaClick: (MediaInfo, TemplateReportData) -> Unit,
    override val itemViewType: Int = MEDIA_BANNER_ITEM_TYPE,
    override val layoutId: Int = R.layout.template_media_banner,
    val isRecommend: Boolean = false
) : BaseItemProvider<TemplateMediaBanner>() {
    override fun convert(helper: BaseViewHolder, item: TemplateMediaBanner) {
        val bannerViewPager = helper.getView<BannerViewPager<MediaInfo>>(R.id.bvpMediaBanner)
        // The slider widths and the gap are given in dp and converted to pixels for the current
        // density.
        bannerViewPager.setIndicatorSliderWidth(5f.dpToPx().toInt(), 12f.dpToPx().toInt())
        bannerViewPager.setIndicatorSliderGap(4f.dpToPx().toInt())
        bannerViewPager.adapter = object : BaseBannerAdapter<MediaInfo>() {
            override fun bindData(holder: com.zhpan.bannerview.BaseViewHolder<MediaInfo>, data: MediaInfo, position: Int, pageSize: Int) {
                holder.itemView.findViewById<ImageView>(R.id.ivBannerImage).loadImage(data.imageUrl, ImageOptions())
                // The badge is hidden only in recommend mode when recommendIconIsShow is false.
                if (isRecommend && !recommendIconIsShow) {
                    holder.itemView.findViewById<ImageView>(R.id.ivVipFlag).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.ivVipFlag).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.ivVipFlag).vipFlag(data.subscriptType, 1, data.needVip, 14f)
                }
                holder.itemView.findViewById<ImageView>(R.id.ivBannerImage).singleClick {
                    // The reported page comes from isRecommend rather than pageId. The position is
                    // the index that BannerUtils.getRealPosition derives from mediaList's size,
                    // not the raw pager position.
                    mediaClick.invoke(
                        data,
                        TemplateReportData(
                            if (isRecommend) "recommendPage" else "discoveryPage",
                            item.instanceName,
                            BannerUtils.getRealPosition(position, item.mediaList.size).toString(),
                            "audio",
                            data.albumNameCn
                        )
                    )
                }
            }

            override fun getLayoutId(viewType: Int): Int {
                return R.layout.item_media_banner
            }
        }
        // Posts the first item's colour when the row is bound, and posts the fallback literal when
        // the list is empty or the colour is null.
        LiveEventBus.get("banner_color_change", String::class.java).post(item.mediaList.firstOrNull()?.bgColorString ?: "")
        bannerViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // getOrNull makes an out-of-range index post the fallback instead of throwing.
                val realPosition = BannerUtils.getRealPosition(position, item.mediaList.size)
                LiveEventBus.get("banner_color_change", String::class.java).post(item.mediaList.getOrNull(realPosition)?.bgColorString ?: "")
            }
        })
        // Called last, after the adapter and the page callback are in place, with the template's
        // list as the banner data.
        bannerViewPager.create(item.mediaList)
    }
}
