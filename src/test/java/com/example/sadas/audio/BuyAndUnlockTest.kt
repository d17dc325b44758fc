package com.example.sadas.audio

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.R
import com.example.sadas.a_audio_book.dialog.BuyVipAudioBookDialog
import com.example.sadas.a_ttadv.dialog.BuyVipLookAdvTipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend

/** Jobs 44 and 45: buying VIP or one episode (the server's 510), unlocking one by a reward ad (511). */
class BuyAndUnlockTest : AudioTest() {

    @Test
    fun job44VipEpisodeOpensTheBuyDialogAndMakesOrders() {
        startApp()
        val user = login()
        // the player starts on a free episode; the VIP episode asked for is refused by the server (510)
        openPlay("101", "101007", expect = "101001")
        follow { dialogOf(BuyVipAudioBookDialog::class.java) != null }
        val dialog = dialogOf(BuyVipAudioBookDialog::class.java)!!
        val packages = dialog.requireView().findViewById<RecyclerView>(R.id.rvVipPackage)
        follow { packages.adapter!!.itemCount == 2 }
        follow { dialog.requireView().findViewById<TextView>(R.id.tvSubEpisodeMediaMoney).text.toString() == "0.50" }
        dialog.requireView().findViewById<android.view.View>(R.id.clBuyContainer).performClick()
        follow { Backend.orders.any { it.userId == user && it.payType == 1 } }
        // the WeChat Pay request is handed to the SDK, which finds no WeChat app
        assertEquals(host.top!!.getString(R.string.please_install_wechat_text), lastToast())
        advance(600)
        dialog.requireView().findViewById<android.view.View>(R.id.clSubEpisodeMediaBuyInfoContainer).performClick()
        assertEquals("0.50", dialog.requireView().findViewById<TextView>(R.id.tvPayMoney).text.toString())
        advance(600)
        dialog.requireView().findViewById<android.view.View>(R.id.clBuyContainer).performClick()
        follow { Backend.orders.any { it.userId == user && it.payType == 2 && it.productIds == listOf("101007") } }
        // billing never pays: the episode stays locked
        assertTrue(Backend.orders.all { it.status == "NOTPAY" })
        assertEquals("101001", current()!!.id)
    }

    @Test
    fun job45RewardAdUnlocksTheEpisode() {
        startApp()
        openPlay("101", "101004", waitPlaying = false)
        follow { dialogOf(BuyVipLookAdvTipDialog::class.java) != null }
        advance(600)
        dialogOf(BuyVipLookAdvTipDialog::class.java)!!.requireView().findViewById<android.view.View>(R.id.tvLookAdvAudioBook).performClick()
        // the reward video counts down and the reward arrives; closing it fetches the episode again, which plays
        play(10_000) { host.shownDialog()?.javaClass == android.app.Dialog::class.java }
        advance(6_000)
        host.back()
        play(3_000) { playing("101004") }
        assertTrue(Backend.unlocks.values.any { "audio:101004" in it })
    }
}
