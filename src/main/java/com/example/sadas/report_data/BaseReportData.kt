/*
 * Base for report payloads: subclasses supply their own fields, and toReportData adds the common
 * user, time, version and type fields.
 */
package com.example.sadas.report_data

import com.example.sadas.store.isLogin
import com.example.sadas.store.reportId
import com.example.sadas.store.userId

abstract class BaseReportData {

    protected abstract fun customDataMap(): Map<String, String>

    fun toReportData(): Map<String, String> {
        val map = customDataMap().toMutableMap()
        // The common keys are written after customDataMap, so they override subclass entries with
        // the same names.
        map["userId"] = if (isLogin()) userId else reportId
        map["clientTime"] = System.currentTimeMillis().toString()
        map["userVersion"] = "20240826"
        map["userType"] = "2"
        // Any entry whose value is empty is dropped, subclass fields included.
        return map.filter { it.value.isNotEmpty() }
    }
}
