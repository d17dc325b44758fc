/*
 * Shows a paged list of messages backed by MessageCenterViewModel. initView builds the list
 * adapter, initData asks for the first page, and initObserver wires the view model's LiveData back
 * into the adapter. The first page replaces the list, later pages are appended, and each load-more
 * status is passed to the adapter's footer. The adapter field is lateinit, so initView must have
 * run before any observer fires.
 */
package com.example.sadas.ui.message_center

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.brvah.SimpleBaseQuickAdapter
import com.example.sadas.entity.MessageInfo
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.UnreadMessageHelper
import com.example.sadas.view.SadaTextView

class MessageCenterActivity : BaseVmActivity<MessageCenterViewModel>() {
    override fun layoutRes(): Int {
        return R.layout.activity_message_center
    }

    override fun viewModelClass(): Class<MessageCenterViewModel> {
        return MessageCenterViewModel::class.java
    }

    /**
     * The message list is handed to the base class as the area for its loading, empty and error
     * states.
     */
    override fun providePageStateContainer(): View? {
        return findViewById<RecyclerView>(R.id.rvMessageList)
    }

    /**
     * A retry from the error state reruns the first-page request, which resets paging to page 1.
     */
    override fun pageStateErrorRetryAction() {
        initData()
    }

    override fun initView() {
        changeStatusBarDarkMode(true)
        // The adapter starts with an empty list. Rows only fill in once the first-page LiveData
        // emits.
        adapter = object : SimpleBaseQuickAdapter<MessageInfo, BaseViewHolder>(R.layout.item_message, data = arrayListOf()) {
            override fun convert(holder: BaseViewHolder, item: MessageInfo) {
                holder.itemView.findViewById<SadaTextView>(R.id.tvMessageTime).text = item.timeText
                holder.itemView.findViewById<SadaTextView>(R.id.tvMessageTitle).text = item.title
                holder.itemView.findViewById<SadaTextView>(R.id.tvMessageContent).text = item.content
            }
        }.apply {
            // Fires when the list scrolls to its end. The view model fetches the page after the
            // last one that loaded.
            setOnLoadMoreListener {
                mViewModel.fetchMessageMorePageData()
            }
        }
        findViewById<RecyclerView>(R.id.rvMessageList).adapter = adapter
    }

    override fun initData() {
        mViewModel.fetchMessageFirstPageData()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).singleClick {
            finish()
        }

        findViewById<ImageView>(R.id.ivCustomerService).singleClick {
        }
    }

    override fun initObserver() {
        mViewModel.messageFirstPageData.observe(this) {
            // setList replaces any earlier rows, so a retry or refresh never duplicates messages.
            adapter.setList(it)
            // The view model stores the newest message id before it sets this LiveData, so the
            // helper runs after that id is saved.
            UnreadMessageHelper.updateUnreadMessageState()
        }
        mViewModel.messageMorePageData.observe(this) {
            // addData appends the new page's rows after the rows already shown.
            adapter.addData(it)
        }
        mViewModel.loadMoreStatus.observe(this) {
            adapter.setLoadMoreStatus(it)
        }
    }

    companion object {
        fun startActivity(context: Context?) {
            context?.startActivity(Intent(context, MessageCenterActivity::class.java))
        }
    }

    private lateinit var adapter: SimpleBaseQuickAdapter<MessageInfo, BaseViewHolder>
}
