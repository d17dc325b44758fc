/*
 * Shows the user's novel bookshelf as a grid and lets them enter a manage mode to tick and delete
 * books. The view model's first-page and next-page list results are copied into dataList, which
 * the adapter renders, and a synthetic "add book" entry is kept as the last item outside manage
 * mode. The manage toggle, select-all, item taps and delete all change the isCheck flags and push
 * partial "isCheck" rebinds. A successful delete, a login event or a shelf-refresh event triggers
 * the refresh header, whose listener calls refresh() to reload the first page and leave manage
 * mode.
 */
package com.example.sadas.a_novel.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.a_novel.entity.NovelShelfEntity
import com.example.sadas.a_novel.viewmodel.NovelViewModel
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.CommonNullLoadMoreView
import com.example.sadas.brvah.SimpleBaseQuickAdapter
import com.example.sadas.brvah.decoration.GridItemAverageSpaceDecoration
import com.example.sadas.dialog.ConfirmDialogConfig
import com.example.sadas.dialog.ConfirmDialogFragment
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_novel_shelf.*

class NovelShelfFragment : BaseVmFragment<NovelViewModel>() {

    companion object {
        /**
         * Identifies this page in analytics events and is also passed as the source page when
         * opening the reader.
         */
        private const val PAGE_ID="bookShelfPage"

        /**
         * The argument bundle is created empty, so the fragment needs no arguments.
         */
        fun newInstance(): NovelShelfFragment {
            return NovelShelfFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    // A getter, so every read builds a new add-book entity; code that removes it does so by
    // position, not by identity.
    private val addBookBtn: NovelShelfEntity
        get() = NovelShelfEntity(isAddBookBtn = true)

    private lateinit var adapter: SimpleBaseQuickAdapter<NovelShelfEntity, BaseViewHolder>

    // True while the shelf is in manage mode; both binding paths read it to choose between
    // checkbox and red-point display.
    var isManage: Boolean = false

    // Backing list handed to the adapter; outside manage mode its last element is the add-book
    // entry.
    var dataList: MutableList<NovelShelfEntity> = ArrayList()

    override fun initObserver() {
        super.initObserver()
        // A first-page result replaces the whole list and re-appends the add-book entry, so the
        // entry always stays last.
        mViewModel.novelShelfList.observe(this) {
            dataList.clear()
            dataList.addAll(it)
            dataList.add(addBookBtn)
            adapter.notifyDataSetChanged()
            setLoadMoreStatue(it.size)
        }

        // A later page first drops the trailing add-book entry, appends the new books, then
        // re-appends the entry so it stays at the end.
        mViewModel.novelShelfMoreList.observe(this) {
            if (!isManage) adapter.removeAt(dataList.lastIndex)
            val start = dataList.size
            dataList.addAll(it)
            if (!isManage) dataList.add(addBookBtn)
            adapter.notifyItemRangeInserted(start, dataList.size - start)
            setLoadMoreStatue(it.size)
        }

        // True only plays the refresh header animation without firing the refresh listener; false
        // ends the refresh.
        mViewModel.refreshStatus.observe(this) {
            if(it) {
                sm.autoRefreshAnimationOnly()
            } else {
                sm.finishRefresh()
            }
        }

        // Reloads only when the event value is true; a false login-state event is ignored.
        LiveEventBus.get("user_login_state_changed", Boolean::class.javaObjectType).observe(this){
            //刷新列表
            if(it){
                sm.autoRefresh()
            }


        }

        // The posted value is ignored; any event reloads the shelf.
        LiveEventBus.get("novel_shelf_refresh", Boolean::class.javaObjectType).observe(this){
            sm.autoRefresh()
        }
    }

    // A short page marks the end of the list. With a page size of 20, a page of 12 books disables
    // further load-more, while a page of 20 allows another.
    private fun setLoadMoreStatue(size : Int) {
        if(size < mViewModel.pageSize) {
            sm.finishLoadMoreWithNoMoreData()
        } else {
            sm.finishLoadMore()
        }
    }

    override fun initView() {
        super.initView()
        adapter = object :
            SimpleBaseQuickAdapter<NovelShelfEntity, BaseViewHolder>(
                R.layout.item_my_book_shelf,
                false,
                false,
                CommonNullLoadMoreView(),
                dataList
            ) {
            // Handles partial rebinds sent with the "isCheck" payload, which only toggle the mask,
            // checkbox and red point and leave the cover image alone.
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
                super.onBindViewHolder(holder, position, payloads)
                // An empty payload means a full bind, which the superclass has already handled.
                if (payloads.isEmpty()) return
                //局部刷新时只更新勾选、遮罩和红点的状态
                val item = dataList[position]
                // The add-book entry has no check state to update.
                if (item.isAddBookBtn) return
                if (isManage) {
                    holder.itemView.findViewById<View>(R.id.v_mask)
                        .setVisibility(if (!item.isCheck) View.VISIBLE else View.GONE)
                    holder.itemView.findViewById<ImageView>(R.id.iv_check)
                        .setVisibility(View.VISIBLE)
                    holder.itemView.findViewById<ImageView>(R.id.iv_red_point)
                        .setVisibility(View.GONE)
                    holder.itemView.findViewById<ImageView>(R.id.iv_check)
                        .setImageResource(if (item.isCheck) R.drawable.ic_book_check else R.drawable.ic_book_uncheck)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_red_point)
                        .setVisibility(if (item.isShowRedPoint) View.VISIBLE else View.GONE)
                    holder.itemView.findViewById<View>(R.id.v_mask).setVisibility(View.GONE)
                    holder.itemView.findViewById<ImageView>(R.id.iv_check).setVisibility(View.GONE)
                }
            }

            // Full bind. Books get a cover with 10dp rounded corners and a title; the add-book
            // entry shows the add icon with title, mask, check and red point hidden.
            override fun convert(holder: BaseViewHolder, item: NovelShelfEntity) {
                if (!item.isAddBookBtn) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_cover).loadImage(
                        item.posterUrl,
                        ImageOptions().apply {
                            cornersRadius = dpToPx(10f).toInt()
                        })
                    holder.itemView.findViewById<SadaTextView>(R.id.tv_title).text = item.novelName
                    holder.itemView.findViewById<SadaTextView>(R.id.tv_title).setVisibility(View.VISIBLE)
                    if (isManage) {
                        holder.itemView.findViewById<View>(R.id.v_mask).setVisibility(if (!item.isCheck) View.VISIBLE else View.GONE)
                        holder.itemView.findViewById<ImageView>(R.id.iv_check).setVisibility(View.VISIBLE)
                        holder.itemView.findViewById<ImageView>(R.id.iv_red_point).setVisibility(View.GONE)
                        holder.itemView.findViewById<ImageView>(R.id.iv_check).setImageResource(if (item.isCheck) R.drawable.ic_book_check else R.drawable.ic_book_uncheck)
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.iv_red_point).setVisibility(if (item.isShowRedPoint) View.VISIBLE else View.GONE)
                        holder.itemView.findViewById<View>(R.id.v_mask).setVisibility(View.GONE)
                        holder.itemView.findViewById<ImageView>(R.id.iv_check).setVisibility(View.GONE)
                    }
                } else {
                    holder.itemView.findViewById<View>(R.id.v_mask).setVisibility(View.GONE)
                    holder.itemView.findViewById<ImageView>(R.id.iv_red_point).setVisibility(View.GONE)
                    holder.itemView.findViewById<ImageView>(R.id.iv_cover).setImageResource(R.drawable.ic_add_book)
                    holder.itemView.findViewById<SadaTextView>(R.id.tv_title).setVisibility(View.GONE)
                    holder.itemView.findViewById<ImageView>(R.id.iv_check).setVisibility(View.GONE)
                }
            }

        }.apply {
            // Loads the next page without the page loader or the refresh animation, the same call
            // the refresh layout's load-more listener makes.
            setOnLoadMoreListener {
                mViewModel.loadNovelShelf(isInit = false, isRefresh = false)
            }
        }

        rv.addItemDecoration(GridItemAverageSpaceDecoration(10f))

        rv.adapter = adapter
        // Lays the grid out right to left.
        rv.layoutDirection = View.LAYOUT_DIRECTION_RTL
    }

    // Leaves manage mode and clears selection before reloading the first page; the observer then
    // rebuilds the list with the add-book entry.
    private fun refresh() {
        setManage()
        setCheck(false)
        mViewModel.loadNovelShelf(
            isInit = false,
            isRefresh = true
        )
    }

    override fun initListener() {
        super.initListener()
        sm.setOnRefreshListener {
            refresh()
        }
        sm.setOnLoadMoreListener {
            mViewModel.loadNovelShelf(
                isInit = false,
                isRefresh = false
            )
        }
        // When isManage is true, this leaves manage mode and puts the add-book entry back at the
        // end. Otherwise it removes the last item, which must be the add-book entry, enters manage
        // mode and sets isManage to true.
        tv_manage.singleClick {
            if (isManage) {
                adapter.addData(addBookBtn)
                setManage()
                setCheck(!isManage)
            } else {
                adapter.removeAt(dataList.lastIndex)
                setManageNot()
                setCheck(!isManage)
            }
            // Either way every item is then unticked through partial rebinds; an empty list just
            // gets a full redraw.
            if (dataList.isEmpty()) {
                adapter.notifyDataSetChanged()
            } else {
                setAllCheckListData(false)
            }
        }

        // Toggles select-all, and the same state ticks or unticks every item.
        ll_check.singleClick {
            ll_check.isSelected = !ll_check.isSelected
            // 控制删除按钮的可用性，只有保证至少选中的情况下才可以删除
            tv_delete.isEnabled = ll_check.isSelected
            setAllCheckListData(ll_check.isSelected)
        }

        // In manage mode a tap toggles the item's tick. Otherwise the add-book entry posts a
        // replace_novel_shelf event carrying a drawable id, and a book logs a click event and
        // opens ReadActivity.
        adapter.setOnItemClickListener { _, _, position ->
            if (isManage) {
                onManageItemClick(position)
            } else {
                if(dataList[position].isAddBookBtn){
                    LiveEventBus.get("replace_novel_shelf", Int::class.javaObjectType).post(R.drawable.ic_my_novel_shelf)
                }else{
                    ReportDataHelper.reportEvent("eventClickRecommend", TemplateReportData(PAGE_ID,"小说书架",position.toString(),"book",dataList[position].novelNameCn))
                    ReadActivity.startActivity(context,dataList[position].novelId,false,"",true, PAGE_ID,"小说书架_"+position,null)
                }
            }
        }

        tv_delete.singleClick {
            // On confirm, the ids of the ticked items are joined with commas, for example "12,35".
            // If nothing is ticked no request is sent; after a delete the refresh header reloads
            // the list.
            ConfirmDialogFragment.newInstance(
                ConfirmDialogConfig(
                    title = getString(R.string.confirm_delete_text),
                    negativeText = getString(R.string.cancel_text),
                    positiveText = getString(R.string.delete_text),
                    onPositiveClickListener = {
                        val deleteIds = dataList.filter {
                            it.isCheck
                        }.joinToString(",") {
                            it.id
                        }
                        if (deleteIds.isNotEmpty()) {
                            mViewModel.deleteBookShelf(deleteIds) {
                                sm.autoRefresh()
                            }
                        }
                    },
                )
            ).show(childFragmentManager)
        }
    }

    // Toggles one item and recomputes the buttons. With three books and two ticked, delete is
    // enabled and select-all is off; ticking the third turns select-all on.
    private fun onManageItemClick(position: Int) {
        dataList[position].isCheck = !dataList[position].isCheck
        adapter.notifyItemChanged(position, "isCheck")
        //根据勾选情况更新删除按钮和全选按钮的状态
        tv_delete.isEnabled = dataList.firstOrNull {
            it.isCheck
        } != null
        ll_check.isSelected = dataList.firstOrNull {
            !it.isCheck
        } == null
    }

    /**
     * 更新列表中的是否勾选的状态（使用局部更新的方式）
     */
    private fun setAllCheckListData(isCheck : Boolean){
        // In manage mode the add-book entry has already been removed, so every item here is a
        // book.
        dataList.forEachIndexed { index, item ->
            dataList[index].isCheck = isCheck
            adapter.notifyItemChanged(index, "isCheck")
        }
    }

    // Retrying after an error reruns the first load with the full-page loader.
    override fun pageStateErrorRetryAction() {
        initData()
    }

    override fun providePageStateContainer(): View = flLoadPageStateContainer

    // Hides the page-state container and its parent once content has loaded, so the list beneath
    // shows.
    override fun onPageLoadSuccess() {
        super.onPageLoadSuccess()
        (flLoadPageStateContainer.parent as View).setVisibility(View.GONE)
        flLoadPageStateContainer.setVisibility(View.GONE)
    }

    // The first load shows the full-page loader and animation, unlike refresh and load-more.
    override fun initData() {
        super.initData()
        mViewModel.loadNovelShelf(isInit = true, isRefresh = true)
    }

    // Sets the normal (non-manage) labels and hides the manage bar; callers then set isManage to
    // false through setCheck.
    private fun setManage() {
        tv_manage.text = getString(R.string.manage_text)
        tv_title.text = getString(R.string.my_book_shelf_text)
        fmManage.setVisibility(View.GONE)
    }

    // Sets the "complete" label and manage title and shows the manage bar with select-all and
    // delete.
    private fun setManageNot() {
        tv_manage.text = getString(R.string.complete_text)
        tv_title.text = getString(R.string.manage_book_shelf_text)
        fmManage.setVisibility(View.VISIBLE)
    }

    // Sets isManage and always resets delete to disabled and select-all to off, so each mode
    // change starts with nothing selected.
    private fun setCheck(checkNot :Boolean){
        tv_delete.isEnabled = false
        isManage = checkNot
        ll_check.isSelected = false
    }

    override fun layoutRes(): Int =  R.layout.fragment_novel_shelf

    override fun viewModelClass(): Class<NovelViewModel> = NovelViewModel::class.java

    // Starts page-time tracking each time the page becomes visible.
    override fun onResume() {
        super.onResume()
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    // Ends page tracking and sends a visit event with the entry time and the current time.
    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        ReportDataHelper.reportEvent("eventPageVisit", PageLeaveReportData(PAGE_ID,"小说书架页",pageInTime.toString(),System.currentTimeMillis().toString(),"mainPage","0","0","0"))
    }
}
