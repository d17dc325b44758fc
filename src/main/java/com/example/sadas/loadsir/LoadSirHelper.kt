/*
 * Builds one LoadSir with all status callbacks and maps each LoadContentStatus to its view. Every
 * status shown must have its callback registered here.
 */
package com.example.sadas.loadsir

import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

/**
 * loadsir helper
 * @param gotoHomeActionText String
 * @return LoadSir
 */
fun getLoadSir(gotoHomeActionText: String = ""): LoadSir {
    // Five callbacks are registered, one for each non-success status. With the default empty text,
    // the go-home label is blank.
    return LoadSir.Builder()
        .addCallback(LoadingCallback())
        .addCallback(ErrorCallback())
        .addCallback(EmptyCallback())
        .addCallback(NotLoginCallback())
        .addCallback(EmptyNeedGotoHomeCallback(gotoHomeActionText))
        .build()
}

/**
 * 设置页面加载状态
 * @receiver LoadService
 * @param [loadContentStatus] LoadContentStatus
 */
fun LoadService<Any>.setLoadContentStatus(loadContentStatus: LoadContentStatus) {
    // The when has no else branch, so a new enum constant fails to compile until it gets a branch
    // here.
    when (loadContentStatus) {
        LoadContentStatus.SUCCESS -> {
            showSuccess()
        }

        LoadContentStatus.DEFAULT_LOADING -> {
            showCallback(LoadingCallback::class.java)
        }

        LoadContentStatus.EMPTY -> {
            showCallback(EmptyCallback::class.java)
        }

        LoadContentStatus.ERROR -> {
            showCallback(ErrorCallback::class.java)
        }

        LoadContentStatus.NOT_LOGIN -> {
            showCallback(NotLoginCallback::class.java)
        }

        LoadContentStatus.EMPTY_NEED_GOTO_HOME -> {
            showCallback(EmptyNeedGotoHomeCallback::class.java)
        }
    }
}
