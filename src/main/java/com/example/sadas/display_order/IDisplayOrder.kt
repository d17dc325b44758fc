package com.example.sadas.display_order

/**
 * 按顺序显示的一项(如启动弹窗): checkDisplay 决定显示或调用 next() 跳过
 */
interface IDisplayOrder {
    fun checkDisplay()
    fun setDisplayOrderOperator(operator: IDisplayOrderOperator)
}
