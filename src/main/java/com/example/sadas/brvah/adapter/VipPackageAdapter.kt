/*
 * Binds VIP package entries to rows, styling the selected one and reporting clicks through
 * onVipPackageClickListener. Every bind sets each view's state both ways because holders are
 * recycled.
 */
package com.example.sadas.brvah.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.entity.VipPackageInfo
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.view.SadaTextView

class VipPackageAdapter : BaseQuickAdapter<VipPackageInfo, BaseViewHolder>(R.layout.item_vip_package) {

  var onVipPackageClickListener: ((VipPackageInfo) -> Unit)? = null

  @JvmName("setOnVipPackageClick")
  fun setOnVipPackageClickListener(listener: (VipPackageInfo) -> Unit) {
    onVipPackageClickListener = listener
  }

  override fun convert(holder: BaseViewHolder, item: VipPackageInfo) {
    // Selection is shown on the root and on the four text colors below.
    holder.itemView.findViewById<ConstraintLayout>(R.id.clRoot).isSelected = item.isSelected
    val vipTextIds = arrayOf(R.id.tvVipPackageDesc, R.id.tvMoneyUnit, R.id.tvVipMoney, R.id.tvVipDayCount)
    for (textId in vipTextIds) {
      holder.itemView.findViewById<TextView>(textId).setTextColor(
        getColorCompat(context, if (item.isSelected) R.color.text_color_fifty_one else R.color.text_color_twenty_two)
      )
    }
    holder.itemView.findViewById<ImageView>(R.id.ivDiscountInTime).apply {
      // Badge and per-day tip never show together: the badge needs an empty perDayMoney, the tip a
      // non-empty one; for example perDayMoney "1.5" with discountInTime true hides the badge and
      // shows the tip.
      visibility = if (item.discountInTime && item.perDayMoney.isEmpty()) View.VISIBLE else View.GONE
    }
    holder.itemView.findViewById<SadaTextView>(R.id.tvVipTip).apply {
      visibility = if (item.perDayMoney.isNotEmpty()) View.VISIBLE else View.GONE
      // Text is the label, a space, the yen sign, a space, then perDayMoney.
      text = "${getStringCompat(context, R.string.how_much_money_per_day_text)} ¥ ${item.perDayMoney}"
    }
    holder.itemView.findViewById<SadaTextView>(R.id.tvVipPackageDesc).text = item.description
    holder.itemView.findViewById<TextView>(R.id.tvVipMoney).text = item.money
    // The format string gets buyVipDayCount as its only argument.
    holder.itemView.findViewById<SadaTextView>(R.id.tvVipDayCount).text = String.format(getStringCompat(context, R.string.how_much_day_text), item.buyVipDayCount)
    // Passes the bound item, so each click reports this row's package.
    holder.itemView.singleClick { onVipPackageClickListener?.invoke(item) }
  }
}
