/*
 * Binds the media-type strip template the same way as the grid provider: each bind puts a new
 * BaseQuickAdapter, over a copy of typeList, on rvMediaTypeList. Three reserved ids get a string
 * resource and a bundled icon in place of the server-supplied name and image. Every other entry
 * uses its own name and loads its imageUrl. Clicking any cell sends the item and a
 * TemplateReportData to the constructor's listener; the report holds pageId, a fixed label and the
 * item's index in typeList.
 */
package com.example.sadas.brvah.provider

import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.entity.MediaTypeInfo
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView

/**
 * The caller can override the defaults for itemViewType and layoutId. The click listener receives
 * every cell tap together with its report.
 */
class MediaTypeProvider(private val pageId: String,
                        private val mediaTypeClickListener: (mediaTypeInfo: MediaTypeInfo, reportData: TemplateReportData) -> Unit,
                        override val itemViewType: Int = 2,
                        override val layoutId: Int = R.layout.template_media_type)
    : BaseItemProvider<TemplateMediaType>() {

    /**
     * Rebinding replaces the nested adapter entirely, so all cell content is rebuilt from
     * templateItem each time.
     */
    override fun convert(helper: BaseViewHolder, templateItem: TemplateMediaType) {
        (templateItem.typeList).let { mediaTypeList ->
            helper.itemView.findViewById<RecyclerView>(R.id.rvMediaTypeList).adapter =
                object :
                    BaseQuickAdapter<MediaTypeInfo, BaseViewHolder>(R.layout.item_media_type,
                        (templateItem.typeList).toMutableList()) {
                    override fun convert(viewHolder: BaseViewHolder, item: MediaTypeInfo) {
                        // For ids -10021, -10022 and -10023 the item's own name and imageUrl are
                        // ignored. The text comes from string resources through the adapter's
                        // context and the icon from a drawable, so changing those fields on the
                        // item has no visible effect for these ids.
                        when (item.id) {
                            "-10021" -> {
                                viewHolder.itemView.findViewById<SadaTextView>(R.id.tvMediaTypeText)
                                    .text = context.getStringCompat(R.string.discover_text)
                                viewHolder.itemView.findViewById<ImageView>(R.id.ivMediaTypeImage)
                                    .setImageResource(R.drawable.ic_found)
                            }

                            "-10022" -> {
                                viewHolder.itemView.findViewById<SadaTextView>(R.id.tvMediaTypeText)
                                    .text = context.getStringCompat(R.string.top_rank_list_text)
                                viewHolder.itemView.findViewById<ImageView>(R.id.ivMediaTypeImage)
                                    .setImageResource(R.drawable.ic_rank)
                            }

                            "-10023" -> {
                                viewHolder.itemView.findViewById<SadaTextView>(R.id.tvMediaTypeText)
                                    .text = context.getStringCompat(R.string.short_video_text)
                                viewHolder.itemView.findViewById<ImageView>(R.id.ivMediaTypeImage)
                                    .setImageResource(R.drawable.ic_short_video_type)
                            }

                            else -> {
                                // This fallback covers every other id: it shows the item's name
                                // and loads imageUrl with an oval placeholder.
                                viewHolder.itemView.findViewById<SadaTextView>(R.id.tvMediaTypeText)
                                    .text = item.name
                                viewHolder.itemView.findViewById<ImageView>(R.id.ivMediaTypeImage)
                                    .loadImage(item.imageUrl, ImageOptions().apply {
                                        placeholder = R.drawable.shape_oval_bg_color_seventeen
                                    })
                            }
                        }
                        viewHolder.itemView.singleClick {
                            // The reported index comes from an equality lookup in typeList, so
                            // among equal items the first one's index is used. Reserved-id items
                            // report their list position in the same way.
                            mediaTypeClickListener.invoke(item,
                                TemplateReportData(pageId,
                                    "推荐页金刚区",
                                    mediaTypeList.indexOf(item).toString(),
                                    "0",
                                    "0"))
                        }
                    }
                }
        }
    }
}
