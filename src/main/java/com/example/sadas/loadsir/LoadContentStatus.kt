/*
 * Lists the page states that setLoadContentStatus maps onto LoadService's success view or
 * registered callbacks.
 */
package com.example.sadas.loadsir

enum class LoadContentStatus {
    /**
     * 成功状态
     */
    SUCCESS,

    /**
     * 默认加载动画
     */
    DEFAULT_LOADING,

    /**
     * 空数据状态
     */
    EMPTY,

    /**
     * 错误状态
     */
    ERROR,

    /**
     * 未登录状态
     */
    NOT_LOGIN,

    /**
     * 空数据状态,点击返回首页
     */
    EMPTY_NEED_GOTO_HOME
}
