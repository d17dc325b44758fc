/*
 * Shows a novel's chapters as a bottom-sheet list that loads page by page through
 * NovelChapterListDialogViewModel, and lets the user pick a chapter. initData gives the view model
 * the novel and current chapter ids from the arguments and asks for the first page. initObserver
 * copies each page into sortList, which the adapter reads directly, then marks the current
 * chapter. Tapping a different row moves the selected flag, reports the chapter through
 * selectedChapterListener and dismisses. The sort toggle flips sortRule and reloads from the first
 * page.
 */
package com.example.sadas.a_novel.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_novel.bookStyleConfig
import com.example.sadas.a_novel.dao.ChapterInfoEntity
import com.example.sadas.a_novel.viewmodel.NovelChapterListDialogViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.brvah.SimpleBaseQuickAdapter
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getScreenHeight
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.ext.singleClick
import kotlinx.android.synthetic.main.dialog_book_chapter_list.*
import kotlinx.android.synthetic.main.item_book_chapter_list.view.*

class NovelChapterListDialogFragment : BaseVmDialogFragment<NovelChapterListDialogViewModel>() {

    // Assigned in initView; the observers and the click handler use it, so they depend on initView
    // having run first.
    private lateinit var adapter: BaseQuickAdapter<ChapterInfoEntity, BaseViewHolder>

    // Called with the chosen chapter just before the dialog dismisses itself.
    var selectedChapterListener: ((ChapterInfoEntity) -> Unit)? = null

    // Index in sortList of the row flagged selected, or -1 while the current chapter id matches no
    // loaded row.
    private var curChapterPosition = -1

    // This same instance is the adapter's dataList, so the observers change it in place and then
    // notify; assigning a new list here would leave the adapter showing the old one.
    var sortList = mutableListOf<ChapterInfoEntity>()

    companion object {

        private const val NOVEL_ID_KEY = "novelIdKey"

        private const val CUR_CHAPTER_ID_KEY = "curChapterIdKey"

        // Both ids travel as strings; initData reads them back and falls back to an empty string
        // if either is absent.
        fun newInstance(novelId: String, curChapterId: String): NovelChapterListDialogFragment {

            val args = Bundle()
            args.putString(CUR_CHAPTER_ID_KEY, curChapterId)
            args.putString(NOVEL_ID_KEY, novelId)
            val dialog = NovelChapterListDialogFragment()
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Bottom gravity and the slide animation go on the window before the content view is
        // built, so the sheet enters from the bottom edge.
        dialog?.window?.apply {
            val params = attributes
            params?.windowAnimations = R.style.UpInOutDownAnimation
            params?.gravity = Gravity.BOTTOM
            attributes = params
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView() {

        val config = bookStyleConfig
        // Read once here and captured by the adapter's colour fields, so a later theme change does
        // not recolour rows already bound.
        var isLight = !config.dark

        cslContainer.setBackgroundResource(config.chapterListDialogBgRes)

        // Once attached, the adapter's load-more callback calls moreData, and the next page
        // arrives through morePageData.
        adapter =
            object : SimpleBaseQuickAdapter<ChapterInfoEntity, BaseViewHolder>(
                R.layout.item_book_chapter_list,
                data = sortList
            ) {

                private val playingColor = getColorCompat(SadaActivityManager.topActivity, R.color.text_color_seven)

                private val normalColor = getColorCompat(SadaActivityManager.topActivity, R.color.text_color_eight)

                private val unNormalColor = if (isLight) {
                    getColorCompat(SadaActivityManager.topActivity, R.color.text_color_forty_six)
                } else {
                    getColorCompat(SadaActivityManager.topActivity, R.color.text_color_five)
                }

                private val lockImgRes =
                    if (isLight) R.drawable.ic_novel_lock_night else R.drawable.ic_novel_lock

                override fun convert(holder: BaseViewHolder, item: ChapterInfoEntity) {

                    holder.itemView.tvTitle.text = item.novelSubsetName
                    holder.itemView.tvYdlCount.text = item.playCount
                    holder.itemView.ivLockState.setImageResource(lockImgRes)
                    // There are three row states: locked rows get the lock icon and normalColor,
                    // an unlocked selected row gets playingColor and the yellow icon, and other
                    // unlocked rows get an unNormalColor title. INVISIBLE rather than GONE keeps
                    // the title aligned whether or not the lock shows.
                    if (item.isLock) {
                        holder.itemView.ivLockState.visibility =
                            View.VISIBLE
                        holder.itemView.tvTitle.setTextColor(normalColor)
                        holder.itemView.tvYdlCount.setTextColor(normalColor)
                        holder.itemView.ivYdl.setImageResource(R.drawable.ic_novel_ydl_gray)
                    } else {
                        holder.itemView.ivLockState.visibility =
                            View.INVISIBLE
                        if (item.selected) {
                            holder.itemView.tvTitle.setTextColor(playingColor)
                            holder.itemView.tvYdlCount.setTextColor(playingColor)
                            holder.itemView.ivYdl.setImageResource(R.drawable.ic_novel_ydl_yellow)
                        } else {
                            holder.itemView.tvTitle.setTextColor(unNormalColor)
                            holder.itemView.tvYdlCount.setTextColor(normalColor)
                            holder.itemView.ivYdl.setImageResource(R.drawable.ic_novel_ydl_gray)
                        }
                    }
                }
            }.apply { setOnLoadMoreListener { mViewModel.moreData() } }

        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        // Tapping the row that is already current does nothing, so the dialog stays open.
        adapter.setOnItemClickListener { _, _, position ->
            if (curChapterPosition == position) {
                return@setOnItemClickListener
            }
            updateSelect(position)
        }
    }

    override fun initData() {
        mViewModel.run {
            novelId = arguments?.getString(NOVEL_ID_KEY) ?: ""
            curChapterId = arguments?.getString(CUR_CHAPTER_ID_KEY) ?: ""
            firstData()
        }
    }

    override fun initObserver() {
        mViewModel.loadMoreStatus.observe(this, Observer {
            adapter.setLoadMoreStatus(it)
        })
        // Only the initial first page scrolls to the current chapter; a re-sorted first page keeps
        // its scroll position.
        mViewModel.firstPageData.observe(this, Observer {
            sortList.clear()
            sortList.addAll(it)
            updateChapterSelection(true)
            adapter.notifyDataSetChanged()
        })
        mViewModel.sortFirstPageData.observe(this, Observer {
            sortList.clear()
            sortList.addAll(it)
            updateChapterSelection()
            adapter.notifyDataSetChanged()
        })
        mViewModel.morePageData.observe(this, Observer {
            // Rows are appended after the old size, so 20 loaded rows plus a page of 20 are
            // reported as inserted at 20..39.
            val start = sortList.size
            sortList.addAll(it)
            // The search runs again only while the current chapter is still missing, for example
            // when it sits on the third page.
            if (curChapterPosition == -1) {
                updateChapterSelection()
            }
            adapter.notifyItemRangeInserted(start, it.size)
        })
    }

    private fun updateChapterSelection(isScrollToPosition: Boolean = false) {
        curChapterPosition = sortList.indexOfFirst {
            it.novelSubSetId == mViewModel.curChapterId
        }
        if (curChapterPosition != -1) {
            sortList[curChapterPosition].selected = true
        }
        if (isScrollToPosition) {
            rv.scrollToPosition(curChapterPosition)
        }
    }

    private fun updateSelect(position: Int) {
        // The new id is stored first, so later pages and re-sorted reloads highlight this chapter.
        mViewModel.curChapterId = sortList[position].novelSubSetId
        // The previous row is cleared before the new one is flagged, so at most one row shows as
        // selected.
        if (curChapterPosition != -1) {
            sortList[curChapterPosition].selected = false
            adapter.notifyItemChanged(curChapterPosition)
        }
        curChapterPosition = position
        sortList[position].selected = true
        adapter.notifyItemChanged(curChapterPosition)
        selectedChapterListener?.invoke(sortList[position])
        dismiss()
    }

    override fun initListener() {
        // Icon and label share one handler, and ivSortType.isSelected holds the sort direction
        // state.
        arrayOf(ivSortType, tvSortType)
            .forEach {
                it.singleClick { _ ->
                    ivSortType.isSelected = !ivSortType.isSelected
                    tvSortType.setText(
                        if (ivSortType.isSelected) R.string.sort_desc_text else R.string.sort_asc_text
                    )
                    // 2: descending, 1: ascending
                    mViewModel.sortRule = if (ivSortType.isSelected) 2 else 1
                    // Starts again from the first page in the new order; the observers then
                    // replace sortList.
                    mViewModel.firstData(true)
                }
            }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The height is 78% of the top activity's screen height, or of 1920 px when there is
            // none, so a 2400 px screen gives 1872 px.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ((SadaActivityManager.topActivity?.getScreenHeight() ?: 1920) * 0.78).toInt()
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // The animation is cleared when the dialog stops and restored only 500 ms after onResume.
        // As a result, the window reappears without sliding when it returns, while a later dismiss
        // still slides down.
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onResume() {
        super.onResume()
        view?.postDelayed({
            dialog?.window?.setWindowAnimations(R.style.UpInOutDownAnimation)
        }, 500)
    }

    fun show(manager: FragmentManager) {
        super.show(manager, "MediaSubEpisodeListDialogFragment")
    }

    override fun providePageStateContainer(): View = cslContainer

    override fun layoutRes(): Int = R.layout.dialog_book_chapter_list

    override fun viewModelClass(): Class<NovelChapterListDialogViewModel> =
        NovelChapterListDialogViewModel::class.java
}
