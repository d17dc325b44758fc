/*
 * Wraps a server reply. apiData unwraps data only when code is 200 and otherwise throws
 * ApiException; apiDataPlayViewModel reports failure through a callback instead.
 */
package com.example.sadas.api

/**
 * 接口统一返回结构, 业务数据在 [data] 中
 */
class ApiResult<T>(
    val code: Int,
    val msg: String?,
    val data: T?
) {

    val isSuccess: Boolean get() = code == SUCCESS_CODE

    /**
     * 业务成功时返回 [data], 否则抛出 [ApiException]
     */
    @Suppress("UNCHECKED_CAST")
    fun apiData(): T {
        if (!isSuccess) throw ApiException(code, msg ?: "")
        return data as T
    }

    /**
     * 指定类型参数的写法: apiData<X>()
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("apiDataAs")
    fun <R> apiData(): R = apiData() as R

    /**
     * 播放页使用: 业务失败时回调 onFail 并返回 null
     */
    fun apiDataPlayViewModel(onFail: () -> Unit): T? {
        // On failure it calls onFail first and then returns null; on success it returns data,
        // which may itself be null.
        if (!isSuccess) {
            onFail()
            return null
        }
        return data
    }

    companion object {
        const val SUCCESS_CODE = 200
    }
}
