/*
 * A Runnable that shows the purchase-success dialog in the fragment's child fragment manager, and
 * does nothing once the fragment is no longer added.
 */
package com.example.sadas.vip

import com.example.sadas.dialog.BuyVipSuccessDialogFragment

/**
 * 会员购买成功后弹出成功弹窗, 弹窗关闭时发出 dismiss_buy_vip_success_dialog
 */
class PaySuccessRunnable(private val fragment: VipFragment) : Runnable {
    override fun run() {
        if (!fragment.isAdded) return
        BuyVipSuccessDialogFragment.newInstance(false).show(fragment.childFragmentManager, "BuyVipSuccessDialogFragment")
    }
}
