/*
 * Binds one tile of a staggered audio template for a single MediaInfo. The image's aspect ratio
 * comes from media.imageRatio, and the radius parameter sets both the image's top corner rounding
 * and which background drawables are used. The tile also sets the VIP badge, an optional
 * play-record line, the update or finished text, and the name and description. A click reports the
 * media through mediaClick, tagged with the tile's position.
 */
package com.example.sadas.brvah.provider

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.brvah.MEDIA_STAGGERED_ITEM_TYPE
import com.example.sadas.entity.MediaInfo
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.vipFlag
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.store.recommendIconIsShow
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView

/**
 * 有声书瀑布流模板
 *
 * @property mediaClick Function2<[@kotlin.ParameterName] MediaInfo, [@kotlin.ParameterName] TemplateReportData, Unit>
 * @property pageId String
 * @property itemViewType Int
 * @property radius Float
 * @property isRecommendPage Boolean
 * @property layoutId Int
 */
class MediaStaggeredProvider constructor(
    val mediaClick: (MediaInfo, TemplateReportData) -> Unit,
    val pageId: String,
    override val itemViewType: Int = MEDIA_STAGGERED_ITEM_TYPE,
    val radius: Float,
    val isRecommendPage: Boolean = false,
    override val layoutId: Int = R.layout.template_media_staggered
) : BaseItemProvider<TemplateMediaStaggered>() {

    /**
     * All state is taken from templateItem.media and the constructor values.
     */
    override fun convert(helper: BaseViewHolder, templateItem: TemplateMediaStaggered) {
        // imageRatio is a ConstraintLayout ratio string such as "3:4". Assigning the params back
        // makes the view take the new ratio.
        val imageLayoutParams = helper.itemView.findViewById<ImageView>(R.id.ivMediaStaggeredImage).layoutParams as ConstraintLayout.LayoutParams
        imageLayoutParams.dimensionRatio = templateItem.media.imageRatio
        helper.itemView.findViewById<ImageView>(R.id.ivMediaStaggeredImage).layoutParams = imageLayoutParams

        // The square URL is used only when the ratio is exactly "1:1"; every other ratio string
        // loads imageUrl.
        helper.itemView.findViewById<ImageView>(R.id.ivMediaStaggeredImage).loadImage(if (templateItem.media.imageRatio == "1:1") templateItem.media.squareImageUrl else templateItem.media.imageUrl, imageOptions = ImageOptions().apply {
            // Only the top corners are rounded, so the image lines up with the rounded-top
            // background drawables chosen below.
            this.topLeftRadius = radius.dpToPx()
            this.topRightRadius = radius.dpToPx()
        })

        // Only 12f and 14f have their own drawables; any other radius, for example 16f, falls
        // through to the 20 variants.
        when (radius) {
            12f -> {
                helper.itemView.findViewById<ConstraintLayout>(R.id.cslContainer).setBackgroundResource(R.drawable.shape_solid_bg_color_three_12)
                helper.itemView.findViewById<ImageView>(R.id.ivMediaStaggeredImage).setBackgroundResource(R.drawable.shape_solid_bg_color_seventeen_top_left_right_12)
            }
            14f -> {
                helper.itemView.findViewById<ConstraintLayout>(R.id.cslContainer).setBackgroundResource(R.drawable.shape_solid_bg_color_three_14)
                helper.itemView.findViewById<ImageView>(R.id.ivMediaStaggeredImage).setBackgroundResource(R.drawable.shape_solid_bg_color_seventeen_top_left_right_14)
            }
            else -> {
                helper.itemView.findViewById<ConstraintLayout>(R.id.cslContainer).setBackgroundResource(R.drawable.shape_solid_bg_color_three_20)
                helper.itemView.findViewById<ImageView>(R.id.ivMediaStaggeredImage).setBackgroundResource(R.drawable.shape_solid_bg_color_seventeen_top_left_right_20)
            }
        }

        // The badge is hidden only when this is the recommend page and recommendIconIsShow is
        // false; on any other page it is always shown.
        if (isRecommendPage && !recommendIconIsShow) {
            helper.itemView.findViewById<ImageView>(R.id.ivVipFlag).visibility = View.GONE
        } else {
            helper.itemView.findViewById<ImageView>(R.id.ivVipFlag).visibility = View.VISIBLE
            // The badge's look comes from subscriptType, needVip and the same radius, so its
            // corners match the tile.
            helper.itemView.findViewById<ImageView>(R.id.ivVipFlag).vipFlag(templateItem.media.subscriptType, 1, templateItem.media.needVip, radius)
        }

        // The play-record row appears only when playRecordIndex is non-null and playRecordPercent
        // is neither null nor empty.
        helper.itemView.findViewById<LinearLayout>(R.id.llPlayRecordContainer).visibility = if (templateItem.media.playRecordIndex == null || templateItem.media.playRecordPercent.isNullOrEmpty()) View.GONE else View.VISIBLE
        // This reads back the visibility just set, so the texts are written only when the row is
        // shown.
        if (helper.itemView.findViewById<LinearLayout>(R.id.llPlayRecordContainer).visibility == View.VISIBLE) {
            helper.itemView.findViewById<SadaTextView>(R.id.tvPlayRecordIndexText).text = String.format(context.getStringCompat(R.string.sub_episode_index_text), templateItem.media.playRecordIndex)
            helper.itemView.findViewById<SadaTextView>(R.id.tvPlayRecordPercentText).text = templateItem.media.playRecordPercent
            // The percent text takes the index text's typeface so both parts of the row render
            // alike.
            helper.itemView.findViewById<SadaTextView>(R.id.tvPlayRecordPercentText).typeface = helper.itemView.findViewById<SadaTextView>(R.id.tvPlayRecordIndexText).typeface
        }
        // A finished media shows the fixed finished string; otherwise updateCount is formatted
        // into the update-count string.
        helper.itemView.findViewById<SadaTextView>(R.id.tvMediaStaggeredUpdateCount).text = if (templateItem.media.finished) context.getStringCompat(R.string.media_finished_text) else String.format(context.getStringCompat(R.string.media_update_count_text), templateItem.media.updateCount)
        helper.itemView.findViewById<SadaTextView>(R.id.tvMediaStaggeredName).text = templateItem.media.name
        helper.itemView.findViewById<SadaTextView>(R.id.tvMediaStaggeredDesc).text = templateItem.media.description
        helper.itemView.singleClick {
            // The report uses a fixed template-name string in place of an instance name, and the
            // tile's own position as its index.
            mediaClick.invoke(templateItem.media, TemplateReportData(pageId, "有声书瀑布流", templateItem.position.toString(), "audio", templateItem.media.albumNameCn))
        }
    }
}
