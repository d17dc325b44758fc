/*
 * Binds a "turn" template that shows one page of its media list in a grid and moves to the next
 * page each time the change button is tapped. convert sets the title and builds an adapter over
 * the sublist that getSafeSubList derives from currentTurnPageIndex and spanCount. It then
 * attaches a GridLayoutManager with spanCount columns and sets up the change button. The page
 * index is stored on the TemplateMediaTurn itself, so the page shown survives rebinding. The click
 * handler advances that index, wrapping after the last page, and replaces the adapter's list with
 * the new page. Cards load covers, show VIP and finished badges and type chips, and pass clicks to
 * mediaClick with report data.
 */
package com.example.sadas.brvah.provider

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.entity.MediaInfo
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getSafeSubList
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.vipFlag
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.ClickReportData
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.store.recommendIconIsShow
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.ImageOptions
import com.example.sadas.view.SadaTextView
import com.wp.flowlayout_lib.FlowLayout

/**
 * spanCount is used as the number of grid columns, as the page argument to getSafeSubList, and to
 * pick between the 14f and 12f corner styles. When isRecommend is true, whether the VIP flag shows
 * depends on recommendIconIsShow.
 */
class MediaTurnProvider(val mediaClick: (MediaInfo, TemplateReportData) -> Unit,
                        val spanCount: Int,
                        val clickType: String,
                        val pageId: String,
                        override val itemViewType: Int = 3,
                        override val layoutId: Int = R.layout.template_media_turn,
                        val isRecommend: Boolean = false,
) :
    BaseItemProvider<TemplateMediaTurn>() {

    /**
     * The title, adapter, layout manager and change button are all reset on every bind. The page
     * shown comes from templateItem.currentTurnPageIndex as it stands at bind time.
     */
    override fun convert(helper: BaseViewHolder, templateItem: TemplateMediaTurn) {
        helper.getView<SadaTextView>(R.id.tvMediaTurnTitle)
            .text = templateItem.mediaTurnTitle
        // Holds the full, unpaged list. Click reports use indexes into this list, not positions
        // within the current page.
        val mediaList = templateItem.mediaList
        // The getSafeSubList result is cast to List<MediaInfo> and copied into a mutable list for
        // the adapter. The click handler below reuses this adapter instance and replaces its list.
        val adapter = object :
            BaseQuickAdapter<MediaInfo, BaseViewHolder>(
                R.layout.item_media_turn,
                (getSafeSubList(
                    templateItem.mediaList,
                    templateItem.currentTurnPageIndex,
                    spanCount
                ) as List<MediaInfo>).toMutableList()
            ) {
            override fun convert(holder: BaseViewHolder, item: MediaInfo) {
                holder.getView<ImageView>(R.id.ivMediaTurnImage)
                    .loadImage(
                        item.imageUrl,
                        ImageOptions()
                            .apply {
                                // Only the top corners are rounded: 14f through dpToPx when
                                // spanCount is 2, and 12f for any other column count.
                                topLeftRadius =
                                    dpToPx(if (spanCount == 2) 14f else 12f)
                                topRightRadius =
                                    dpToPx(if (spanCount == 2) 14f else 12f)
                            })
                // The image and card backgrounds follow the same rule, using the _14 drawables for
                // two columns and the _12 drawables for any other count, so they match the image's
                // corner radius.
                holder.getView<ImageView>(R.id.ivMediaTurnImage).setBackgroundResource(if (spanCount == 2) R.drawable.shape_solid_bg_color_seventeen_top_left_right_14 else R.drawable.shape_solid_bg_color_seventeen_top_left_right_12)
                holder.getView<ConstraintLayout>(R.id.cslContainer).setBackgroundResource(if (spanCount == 2) R.drawable.shape_solid_bg_color_three_14 else R.drawable.shape_solid_bg_color_three_12)
                // Visibility is set on every path because holders are recycled. A flag left GONE
                // for one item would otherwise stay hidden for the next item bound into the same
                // holder.
                if (isRecommend) {
                    if (recommendIconIsShow) {
                        holder.getView<ImageView>(R.id.ivVipFlag).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.ivVipFlag).vipFlag(item.subscriptType,
                            1,
                            isNeedVip = item.needVip,
                            radius = 15f)
                    } else {
                        holder.getView<ImageView>(R.id.ivVipFlag).visibility = View.GONE
                    }
                } else {
                    holder.getView<ImageView>(R.id.ivVipFlag).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.ivVipFlag).vipFlag(item.subscriptType,
                        1,
                        isNeedVip = item.needVip,
                        radius = 15f)

                }
                // The finished state picks both the badge background and its text, so the two
                // always change together.
                holder.getView<SadaTextView>(R.id.tvMediaFinishState)
                    .setBackgroundResource(if (item.finished) R.drawable.shape_solid_bg_color_fourteen_3 else R.drawable.shape_solid_bg_color_thirteen_3)
                holder.getView<SadaTextView>(R.id.tvMediaFinishState)
                    .setText(if (item.finished) R.string.media_finished_text else R.string.media_not_finished_text)
                holder.getView<SadaTextView>(R.id.tvMediaName)
                    .text = item.name
                // Clears chips left by the previously bound item before the current item's type
                // chips are added.
                holder.getView<FlowLayout>(R.id.flMediaTypeContainer)
                    .removeAllViews()
                // Makes one chip per comma-separated type name. An empty typeName yields a single
                // empty chip.
                item.typeName.split(",").forEach {
                    holder.getView<FlowLayout>(R.id.flMediaTypeContainer)
                        .addView(SadaTextView(context).apply {
                            text = it
                            textSize = 9f
                            setTextColor((context.getColorCompat(R.color.text_color_fourteen)))
                            setBackgroundResource(R.drawable.shape_solid_bg_color_fifteen_3)
                            setPadding(dpToPx(5f).toInt(),
                                dpToPx(3f).toInt(),
                                dpToPx(5f).toInt(),
                                dpToPx(3f).toInt())
                        })
                }
                // positionIndex is the item's first index in the full mediaList. For example, with
                // spanCount 2 on page 1, the card at the first page position still reports its
                // index in the whole list. bizCode is fixed to "audio".
                holder.itemView.singleClick {
                    mediaClick(item,
                        TemplateReportData(pageId = pageId,
                            instanceName = templateItem.instanceName,
                            position = mediaList.indexOf(item).toString(),
                            classify = "audio",
                            targetName = item.albumNameCn))
                }
            }
        }
        // The column count matches spanCount, the same value used as the page argument to
        // getSafeSubList.
        helper.getView<RecyclerView>(R.id.rvMediaTurnList).layoutManager =
            GridLayoutManager(context, spanCount)
        helper.getView<RecyclerView>(R.id.rvMediaTurnList).adapter = adapter
        // The change button is shown only when there is more than one page. With a single page it
        // is hidden, so the wrap-around logic is never reached.
        helper.getView<LinearLayout>(R.id.llChangeOnceContainer).visibility =
            if (templateItem.totalTurnPageCount > 1) View.VISIBLE else View.GONE
        // The click event is reported before the page changes, using the clickType given to the
        // provider.
        helper.getView<LinearLayout>(R.id.llChangeOnceContainer).singleClick {
            ReportDataHelper.reportEvent("eventClick", ClickReportData(clickType))
            // Move to the next page, wrapping around after the last one.
            if (templateItem.currentTurnPageIndex == templateItem.totalTurnPageCount - 1) {
                // From the last page the index returns to 0; for example, with 3 pages the
                // sequence is 0, 1, 2, 0.
                templateItem.currentTurnPageIndex = 0
            } else {
                // The index is written to templateItem itself, so a later rebind of this template
                // shows the same page.
                templateItem.currentTurnPageIndex += 1
            }
            // Swaps only the adapter's data for the new page. The layout manager and the other
            // bound views stay as they are.
            adapter.setList(getSafeSubList(templateItem.mediaList,
                templateItem.currentTurnPageIndex,
                spanCount) as List<MediaInfo>)
        }
    }
}
