/*
 * Binds a template that holds several ranking lists. The outer convert gives the template's
 * RecyclerView an adapter with one row per TemplateTopRank. Each row's convert then gives its own
 * RecyclerView an inner adapter over that rank's MediaInfo entries. Inner rows load a cover image,
 * pick a rank badge from their position, turn the comma-separated type names into chips, and pass
 * clicks to mediaClick with a TemplateReportData built from pageId and the rank's instanceName.
 * Both levels of adapter are built anew on every bind, so no adapter state is kept between binds.
 */
package com.example.sadas.brvah.provider

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.brvah.MEDIA_TOP_RANK_LIST_ITEM_TYPE
import com.example.sadas.entity.MediaInfo
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.ImageOptions
import com.example.sadas.view.SadaTextView
import android.widget.ImageView
import com.wp.flowlayout_lib.FlowLayout

/**
 * The owning multi-type adapter routes items to this provider by itemViewType, which defaults to
 * MEDIA_TOP_RANK_LIST_ITEM_TYPE. pageId and mediaClick are captured by every inner row's click handler.
 */
class MediaTopRankListProvider(
                               val pageId:String,
                               val mediaClick: (MediaInfo, TemplateReportData) -> Unit,
                               override val itemViewType: Int = MEDIA_TOP_RANK_LIST_ITEM_TYPE,
                               override val layoutId: Int = R.layout.template_media_top_rank_list) :
    BaseItemProvider<TemplateTopRankList>() {

    /**
     * Copies topRankList with toMutableList before handing it to the outer adapter, so that
     * adapter holds its own list rather than the template's.
     */
    override fun convert(helper: BaseViewHolder, item: TemplateTopRankList) {

        helper.getView<RecyclerView>(R.id.rvTopRankList).adapter =
            object :
                BaseQuickAdapter<TemplateTopRank, BaseViewHolder>(
                    R.layout.item_media_top_rank_list,
                    item.topRankList.toMutableList()
                ) {
                override fun convert(holder: BaseViewHolder, templateItem: TemplateTopRank) {
                    // This is the full media list of the rank. The click handler reads it to
                    // compute positionIndex.
                    val mediaList = templateItem.mediaList
                    holder.getView<SadaTextView>(R.id.tvTopRankTitle)
                        .text = templateItem.topRankTitle
                    holder.getView<RecyclerView>(R.id.rvTopRank).adapter =
                        object :
                            BaseQuickAdapter<MediaInfo, BaseViewHolder>(
                                R.layout.item_media_top_rank,
                                templateItem.mediaList.toMutableList()
                            ) {
                            // Runs for each media entry of one rank. The entry is bound to the
                            // inner holder, while templateItem and mediaList come from the
                            // enclosing rank row.
                            override fun convert(holder: BaseViewHolder, item: MediaInfo) {
                                val imageOptions = ImageOptions()
                                // Every cover gets the same corner radius: 8f passed through
                                // dpToPx and truncated to an Int.
                                imageOptions.cornersRadius = dpToPx(8f).toInt()
                                holder.getView<ImageView>(R.id.ivMediaTopRankImage).loadImage(
                                    item.imageUrl,
                                    imageOptions
                                )
                                // The badge comes from the entry's index in this inner adapter's
                                // data. Indexes 0 to 3 get their own drawables and every later
                                // index shares ic_rank_5; for example, index 6 shows ic_rank_5. If
                                // the same MediaInfo appears twice, indexOf returns the first
                                // match, so both rows show that badge.
                                holder.getView<ImageView>(R.id.ivRankFlag).setImageResource(
                                    when (data.indexOf(item)) {
                                        0 -> {
                                            R.drawable.ic_rank_1
                                        }
                                        1 -> {
                                            R.drawable.ic_rank_2
                                        }
                                        2 -> {
                                            R.drawable.ic_rank_3
                                        }
                                        3 -> {
                                            R.drawable.ic_rank_4
                                        }
                                        else -> {
                                            R.drawable.ic_rank_5
                                        }
                                    }
                                )
                                holder.getView<SadaTextView>(R.id.tvMediaTopRankName).text =
                                    item.name
                                holder.getView<SadaTextView>(R.id.tvMediaTopRankPlayCount).text =
                                    item.playCount.toString()
                                // Recycled holders still carry the previous entry's chips, so they
                                // are cleared before new ones are added; otherwise the chips would
                                // pile up.
                                holder.getView<FlowLayout>(R.id.flMediaTopRankType)
                                    .removeAllViews()
                                // Each comma-separated part becomes one chip, so "a,b" gives two
                                // chips. An empty typeName still splits into one empty string and
                                // so gives one empty chip.
                                item.typeName.split(",").forEach {
                                    holder.getView<FlowLayout>(R.id.flMediaTopRankType)
                                        .addView(SadaTextView(context).apply {
                                            text = it
                                            textSize = 9f
                                            setTextColor(
                                                (context.getColorCompat(
                                                    R.color.text_color_fourteen
                                                ))
                                            )
                                            setBackgroundResource(R.drawable.shape_solid_bg_color_fifteen_3)
                                            setPadding(
                                                dpToPx(5f).toInt(),
                                                dpToPx(3f).toInt(),
                                                dpToPx(5f).toInt(),
                                                dpToPx(3f).toInt()
                                            )
                                        })
                                }
                                // Report data is built at click time. positionIndex is the entry's
                                // first index in mediaList, turned into a string, and bizCode is
                                // left empty for this template.
                                holder.itemView.singleClick {
                                    mediaClick(
                                        item,
                                        TemplateReportData(
                                            pageId = pageId,
                                            instanceName = templateItem.instanceName,
                                            position = mediaList.indexOf(item).toString(),
                                            classify = "",
                                            targetName = item.albumNameCn
                                        )
                                    )
                                }
                            }
                        }
                }
            }
        // Scrolls the outer list to its first rank after each bind by using the index 0.
        helper.getView<RecyclerView>(R.id.rvTopRankList)
            .scrollToPosition(0)


    }
}
