/*
 * Runs registered items in turn; each item calls next() to move on to the following item's
 * checkDisplay.
 */
package com.example.sadas.display_order

/**
 * 依次显示: 每一项显示完或跳过后调用 next(),轮到下一项的 checkDisplay
 */
class DisplayOrderOperator : IDisplayOrderOperator {
    private val items = ArrayList<IDisplayOrder>()
    private var index = -1

    fun put(item: IDisplayOrder) {
        items.add(item)
        item.setDisplayOrderOperator(this)
    }

    fun startDisplayByOrder() {
        index = -1
        next()
    }

    override fun next() {
        // Past the last item, next does nothing until startDisplayByOrder resets index.
        if (index + 1 < items.size) items[++index].checkDisplay()
    }
}
