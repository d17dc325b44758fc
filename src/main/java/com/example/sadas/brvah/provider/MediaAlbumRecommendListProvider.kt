/*
 * Binds one album recommendation row. It sets the title, picks a background from recommendType,
 * and fills a nested RecyclerView with a new BaseQuickAdapter built from the template's mediaList.
 * Each item shows a cover, a VIP badge, a name, a description, the first type label and either a
 * finished label or an update count. A click passes the MediaInfo and a TemplateReportData to
 * mediaClick.
 */
package com.example.sadas.brvah.provider

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.brvah.MEDIA_ALBUM_RECOMMEND_LIST_ITEM_TYPE
import com.example.sadas.entity.MediaInfo
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.vipFlag
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.store.recommendIconIsShow
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.ImageOptions
import com.example.sadas.view.SadaTextView

/**
 * 专辑推荐列表
 */
class MediaAlbumRecommendListProvider(
    val pageId: String,
    val mediaClick: (MediaInfo, TemplateReportData) -> Unit,
    override val itemViewType: Int = MEDIA_ALBUM_RECOMMEND_LIST_ITEM_TYPE,
    override val layoutId: Int = R.layout.template_media_album_recommend_list,
    val isRecommend: Boolean = false
) : BaseItemProvider<TemplateAlbumRecommend>() {
    /**
     * Runs on every bind of this row type, so the nested adapter is replaced each time rather than
     * updated in place.
     */
    override fun convert(helper: BaseViewHolder, templateItem: TemplateAlbumRecommend) {
        helper.itemView.findViewById<SadaTextView>(R.id.tvAlbumRecommendTitle).setText(templateItem.recommendTitle)
        // Types 7 and 8 get their own drawables; every other value, including unexpected ones,
        // falls back to bg_album_recommend_2.
        helper.itemView.findViewById<ConstraintLayout>(R.id.clRecommendContent).setBackgroundResource(
            when (templateItem.recommendType) {
                7 -> {
                    R.drawable.bg_album_recommend_1
                }
                8 -> {
                    R.drawable.bg_album_recommend_3
                }
                else -> {
                    R.drawable.bg_album_recommend_2
                }
            }
        )

        // Kept for the click handler's indexOf lookup, while the adapter holds its own mutable
        // copy made by toMutableList.
        val mediaList = templateItem.mediaList
        helper.itemView.findViewById<RecyclerView>(R.id.rvAlbumRecommendMediaList).adapter =
            object : BaseQuickAdapter<MediaInfo, BaseViewHolder>(R.layout.item_media_album_recommend, templateItem.mediaList.toMutableList()) {
                override fun convert(holder: BaseViewHolder, item: MediaInfo) {
                    holder.itemView.findViewById<ImageView>(R.id.ivMediaAlbumRecommendImage).loadImage(item.imageUrl, ImageOptions().apply {
                        cornersRadius = 12f.dpToPx().toInt()
                    })
                    // The badge is hidden only in recommend mode when the stored
                    // recommendIconIsShow flag is off, and that flag is read on each item bind.
                    // Otherwise the badge is shown and vipFlag styles it from subscriptType and
                    // needVip.
                    if (isRecommend && !recommendIconIsShow) {
                        holder.itemView.findViewById<ImageView>(R.id.ivVipFlag).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.ivVipFlag).visibility = View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.ivVipFlag).vipFlag(item.subscriptType, 1, item.needVip, 12f)
                    }
                    holder.itemView.findViewById<SadaTextView>(R.id.tvMediaAlbumRecommendName).text = item.name
                    holder.itemView.findViewById<SadaTextView>(R.id.tvMediaAlbumRecommendDesc).text = item.description
                    // split always returns at least one element, so only the first comma-separated
                    // type appears; for example "Drama,Comedy" shows "Drama".
                    holder.itemView.findViewById<SadaTextView>(R.id.tvMediaAlbumRecommendType).text = item.typeName.split(",").getOrNull(0)
                    // Finished media show a fixed label, and others format the update-count string
                    // resource with updateCount.
                    holder.itemView.findViewById<SadaTextView>(R.id.tvMediaAlbumRecommendUpdateCount).text = if (item.finished) {
                        context.getStringCompat(R.string.media_finished_text)
                    } else {
                        String.format(context.getStringCompat(R.string.media_update_count_text), item.updateCount)
                    }
                    holder.itemView.singleClick {
                        // The position comes from indexOf on the captured list, which compares by
                        // equals, so two equal entries both report the first one's index, such as
                        // "0".
                        mediaClick.invoke(
                            item,
                            TemplateReportData(
                                pageId,
                                templateItem.instanceName,
                                mediaList.indexOf(item).toString(),
                                "audio",
                                item.albumNameCn
                            )
                        )
                    }
                }
            }
    }
}
