/*
 * Binds member audio-book entries into the shared horizontal item layout: a cover from posterUrl
 * with 10dp rounded corners, the name, and a container width sized so that three items span the
 * screen width minus 54dp. Data and click handling are supplied by NewVipFragment through
 * BaseQuickAdapter.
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

class VipAudioBookAdapter(data: ArrayList<HomeDataVipContentEntity>) :
    BaseQuickAdapter<HomeDataVipContentEntity, BaseViewHolder>(
        R.layout.list_item_vip_horizontal,
        data
    ) {
    /**
     * The width is recomputed on every bind as (screen width - 54dp) / 3, truncated to an int.
     * Example: if 54dp is 162px on a 1080px-wide screen, each item is (1080 - 162) / 3 = 306px.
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
