/*
 * Binds a grid-style media-type template. Each bind puts a new BaseQuickAdapter on the nested
 * RecyclerView, and that adapter works on a copy of the template's typeList. Every cell shows a
 * name and either a bundled drawable or a remote image. A click passes the cell's MediaTypeInfo
 * and a TemplateReportData to the listener given at construction, and pageId plus a fixed label
 * fill that report.
 */
package com.example.sadas.brvah.provider

import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.entity.MediaTypeInfo
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView

/**
 * pageId is copied into every report built on click. mediaTypeClickListener is the only way a cell
 * tap leaves this provider.
 */
class MediaTypeGridProvider(private val pageId: String,
                            private val mediaTypeClickListener: (mediaTypeInfo: MediaTypeInfo, reportData: TemplateReportData) -> Unit,
                            override val itemViewType: Int = 2,
                            override val layoutId: Int = R.layout.template_media_type_grid)
    : BaseItemProvider<TemplateMediaType>() {

    override fun convert(helper: BaseViewHolder, item: TemplateMediaType) {
        (item.typeList).let { mediaTypeList ->
            helper.itemView.findViewById<RecyclerView>(R.id.rvMediaTypeGridList).adapter =
                object :
                    BaseQuickAdapter<MediaTypeInfo, BaseViewHolder>(R.layout.item_media_type_grid,
                        (item.typeList).toMutableList()) {
                    // Runs once per cell. The name text is set for every id; only the image source
                    // depends on the id.
                    override fun convert(viewHolder: BaseViewHolder, mediaTypeInfo: MediaTypeInfo) {
                        viewHolder.itemView.findViewById<SadaTextView>(R.id.tvMediaTypeGridText)
                            .text = mediaTypeInfo.name
                        when {
                            // Ids "-1" and "-2" get bundled drawables and never load imageUrl. Any
                            // other id loads imageUrl, with an oval placeholder shown until the
                            // image arrives.
                            mediaTypeInfo.id == "-1" -> viewHolder.itemView.findViewById<ImageView>(
                                R.id.ivMediaTypeGridImage)
                                .setImageResource(R.drawable.ic_media_type_all)
                            mediaTypeInfo.id == "-2" -> viewHolder.itemView.findViewById<ImageView>(
                                R.id.ivMediaTypeGridImage)
                                .setImageResource(R.drawable.ic_short_video_type)
                            else -> viewHolder.itemView.findViewById<ImageView>(R.id.ivMediaTypeGridImage)
                                .loadImage(mediaTypeInfo.imageUrl, ImageOptions().apply {
                                    placeholder = R.drawable.shape_oval_bg_color_seventeen
                                })
                        }
                        viewHolder.itemView.singleClick {
                            // The reported position is the index of the first element of typeList
                            // that equals this item, not the adapter position. Equal items share
                            // one index, and an item missing from typeList would report "-1".
                            mediaTypeClickListener.invoke(mediaTypeInfo,
                                TemplateReportData(pageId,
                                    "发现页金刚区",
                                    mediaTypeList.indexOf(mediaTypeInfo).toString(),
                                    "0",
                                    "0"))
                        }
                    }
                }
        }
    }
}
