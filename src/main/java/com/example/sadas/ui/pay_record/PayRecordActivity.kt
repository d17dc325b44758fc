/*
 * Shows the logged-in user's payment history as a paged list. The view model loads the first page
 * on start and loads further pages when the adapter asks for more. The activity observes three
 * LiveData streams to replace the list, append to it and update the adapter's load-more state. The
 * recycler view also serves as the container for page states, whose retry reloads the first page.
 */
package com.example.sadas.ui.pay_record

import android.content.Context
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.brvah.SimpleBaseQuickAdapter
import com.example.sadas.entity.PayRecordInfo
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.ext.singleClick
import com.example.sadas.loadsir.getLoadSir
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.view.SadaTextView
import kotlinx.android.synthetic.main.activity_pay_record.*

/**
 * 支付记录
 */
class PayRecordActivity : BaseVmActivity<PayRecordViewModel>() {

    // Assigned in initView; reading it earlier, for example from an observer, would throw because
    // it is lateinit.
    private lateinit var adapter: SimpleBaseQuickAdapter<PayRecordInfo, BaseViewHolder>

    override fun layoutRes(): Int = R.layout.activity_pay_record

    override fun viewModelClass(): Class<PayRecordViewModel> = PayRecordViewModel::class.java

    override fun initView() {
        changeStatusBarDarkMode(true)
        adapter = object :
            SimpleBaseQuickAdapter<PayRecordInfo, BaseViewHolder>(
                R.layout.item_pay_record,
                data = arrayListOf()
            ) {

            override fun convert(holder: BaseViewHolder, item: PayRecordInfo) {
                // The how_much_money_text string resource is the format pattern, and the record's
                // amount fills it.
                holder.itemView.findViewById<SadaTextView>(R.id.tvPayAmount).text =
                    String.format(
                        context.getStringCompat(R.string.how_much_money_text),
                        item.amount
                    )
                holder.itemView.findViewById<SadaTextView>(R.id.tvPayGoodsName).text =
                    item.goodsName
                holder.itemView.findViewById<SadaTextView>(R.id.tvPayTimeText).text =
                    item.timeText
            }
        }
        // Reaching the end of the list requests the next page; its rows arrive through
        // payRecordMorePageData and its status through loadMoreStatus.
        adapter.setOnLoadMoreListener {
            mViewModel.fetchPayRecordMorePageData()
        }
        rvPayRecordList.adapter = adapter
    }

    override fun initData() {
        mViewModel.fetchPayRecordFirstPageData()
    }

    override fun initListener() {
        ivBack.singleClick {
            finish()
        }
    }

    override fun initObserver() {
        mViewModel.payRecordFirstPageData.observe(this) {
            // setList replaces the existing data, so a retried first page does not stack on old
            // rows; addData below appends instead.
            adapter.setList(it)
        }
        mViewModel.payRecordMorePageData.observe(this) {
            adapter.addData(it)
        }
        mViewModel.loadMoreStatus.observe(this) {
            adapter.setLoadMoreStatus(it)
        }
    }

    override fun providePageStateContainer(): View? {
        return rvPayRecordList
    }

    override fun initPageState() {
        providePageStateContainer() ?: return
        loadSirService =
            getLoadSir(getStringCompat(R.string.goto_home_buy_text)).register(providePageStateContainer()!!) {
                pageStateErrorRetryAction()
            }
    }

    override fun pageStateErrorRetryAction() {
        // A retry reuses the same first-page load as the initial start.
        initData()
    }

    companion object {
        fun startActivity(context: Context?) {
            // A null context does nothing, and logged-out users are sent to login instead of this
            // screen.
            context ?: return
            if (!isLogin()) {
                LoginActivity.startActivity(context)
                return
            }
            context.startActivity(Intent(context, PayRecordActivity::class.java))
        }
    }

}
