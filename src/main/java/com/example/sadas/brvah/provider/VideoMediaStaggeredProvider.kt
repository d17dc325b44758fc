/*
 * Binds one video drama card in a multi-type list: a cover image with rounded top corners, a VIP
 * badge, an optional play-record row, the update status, the name and the description. convert
 * reads everything from the item's videoMedia and position. A click passes the media, plus a
 * TemplateReportData built from pageId and position, to the videoMediaClick callback supplied by
 * the owner.
 */
package com.example.sadas.brvah.provider

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.brvah.VIDEO_MEDIA_STAGGERED_ITEM_TYPE
import com.example.sadas.entity.VideoMediaInfo
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.vipFlag
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.ImageOptions
import com.example.sadas.view.SadaTextView

/**
 * itemViewType VIDEO_MEDIA_STAGGERED_ITEM_TYPE routes items to this provider, and the layout must
 * contain every view id that convert looks up.
 */
class VideoMediaStaggeredProvider(
    val pageId: String,
    val videoMediaClick: (VideoMediaInfo, TemplateReportData) -> Unit,
    override val itemViewType: Int = VIDEO_MEDIA_STAGGERED_ITEM_TYPE,
    override val layoutId: Int = R.layout.template_video_media_staggered,
) : BaseItemProvider<TemplateVideoMediaStaggered>() {

    override fun convert(helper: BaseViewHolder, templateItem: TemplateVideoMediaStaggered) {
        helper.itemView.findViewById<ImageView>(R.id.ivVideoMediaStaggeredImage).loadImage(
            url = templateItem.videoMedia.imageUrl,
            imageOptions = ImageOptions().apply {
                // Only the top corners are rounded, at 14 dp each.
                topLeftRadius = dpToPx(14f)
                topRightRadius = dpToPx(14f)
            }
        )
        helper.itemView.findViewById<ImageView>(R.id.ivVipFlag)
            .vipFlag(templateItem.videoMedia.subscriptType, 0, radius = 14f)
        helper.itemView.findViewById<LinearLayout>(R.id.llVideoPlayRecordContainer).apply {
            // The row is shown only when both a record index and a non-empty percent exist;
            // otherwise GONE removes it from the layout entirely.
            this.visibility = if (templateItem.videoMedia.playRecordIndex != null
                && !templateItem.videoMedia.playRecordPercent.isNullOrEmpty()
            ) View.VISIBLE else View.GONE
            // The texts are filled only when the row is visible, so a recycled view that hides the
            // row keeps its old texts, but they are not shown.
            if (this.visibility == View.VISIBLE) {
                helper.itemView.findViewById<SadaTextView>(R.id.tvVideoPlayRecordIndexText).text =
                    String.format(
                        this@VideoMediaStaggeredProvider.context.getStringCompat(R.string.sub_episode_index_text),
                        templateItem.videoMedia.playRecordIndex
                    )
                helper.itemView.findViewById<SadaTextView>(R.id.tvVideoPlayRecordPercentText).text =
                    templateItem.videoMedia.playRecordPercent
                // Copying the index text's typeface makes the percent text use the same font.
                helper.itemView.findViewById<SadaTextView>(R.id.tvVideoPlayRecordPercentText).typeface =
                    helper.itemView.findViewById<SadaTextView>(R.id.tvVideoPlayRecordIndexText).typeface
            }
        }
        // A finished drama shows the fixed finished string; otherwise updateCount is formatted
        // into the update-count template.
        helper.itemView.findViewById<SadaTextView>(R.id.tvVideoMediaStaggeredUpdateCount).text =
            if (templateItem.videoMedia.finished) {
                context.getStringCompat(R.string.media_finished_text)
            } else {
                String.format(
                    context.getStringCompat(R.string.media_update_count_text),
                    templateItem.videoMedia.updateCount
                )
            }
        helper.itemView.findViewById<SadaTextView>(R.id.tvVideoMediaStaggeredName).text =
            templateItem.videoMedia.name
        helper.itemView.findViewById<SadaTextView>(R.id.tvVideoMediaStaggeredDesc).text =
            templateItem.videoMedia.description
        helper.itemView.singleClick {
            videoMediaClick(
                templateItem.videoMedia,
                TemplateReportData(
                    pageId = pageId,
                    instanceName = "短剧瀑布流",
                    position = templateItem.position.toString(),
                    classify = "video",
                    targetName = templateItem.videoMedia.dramaNameCn
                )
            )
        }
    }

}
