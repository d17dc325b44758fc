/*
 * Binds member novel entries into the same horizontal item layout as the audio-book row: a rounded
 * cover from posterUrl, the name, and a container width chosen so that three items fill the screen
 * width minus 54dp. Items and click handling come from NewVipFragment via BaseQuickAdapter.
 */
package com.example.sadas.vip

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.updateLayoutParams
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.ext.getScreenWidth
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView
import com.example.sadas.vip.entity.HomeDataVipContentEntity

class VipNovelAdapter(data: java.util.ArrayList<HomeDataVipContentEntity>) :
    BaseQuickAdapter<HomeDataVipContentEntity, BaseViewHolder>(
        R.layout.list_item_vip_horizontal,
        data
    ) {
    /**
     * The width is recomputed per bind: (screen width - 54dp) / 3, truncated. Example: with 54dp
     * as 162px on a 720px... 1080px screen, each item gets 306px, so three cards plus 162px of
     * space fill the row.
     */
    override fun convert(holder: BaseViewHolder, item: HomeDataVipContentEntity) {
        holder.itemView.findViewById<ImageView>(R.id.ivCover)
            .loadImage(item.posterUrl, ImageOptions().apply {
                this.cornersRadius = 10f.dpToPx().toInt()
            })
        holder.itemView.findViewById<SadaTextView>(R.id.tvName).text = item.name
        holder.itemView.findViewById<FrameLayout>(R.id.fmContainer).updateLayoutParams {
            width = ((context.getScreenWidth() - 54f.dpToPx()) / 3).toInt()
        }
    }
}
