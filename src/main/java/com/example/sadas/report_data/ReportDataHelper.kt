/*
 * Reports analytics events in two ways: reportCustomEvent passes a flattened payload to Umeng's
 * MobclickAgent, while reportEvent posts it to the app's own API on a background pool. onPageStart
 * and onPageEnd forward page timing to Umeng and go in pairs with the same id.
 */
package com.example.sadas.report_data

import com.example.sadas.SadaApplication
import com.example.sadas.burial_point.BurialPointTaskQueue
import com.example.sadas.utils.LogHelper
import com.umeng.analytics.MobclickAgent
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object ReportDataHelper {

    /**
     * SupervisorJob keeps one failed report from cancelling the others on this ten-thread pool.
     */
    private val globalScope = CoroutineScope(SupervisorJob() +
            Executors.newFixedThreadPool(10).asCoroutineDispatcher())

    fun reportCustomEvent(eventId: String, reportData: BaseReportData) {
        // Pairs are joined as key=value with '&' and no URL encoding, so {a=1, b=2} becomes
        // a=1&b=2.
        val reportMessage = reportData.toReportData().map { "${it.key}=${it.value}" }.joinToString("&")
        LogHelper.i("ReportDataHelper", "eventId: $eventId, compoundId: $reportMessage")
        MobclickAgent.onEventObject(SadaApplication.application, eventId, mapOf("compound_id" to reportMessage))
    }

    fun reportEvent(eventId: String, reportData: BaseReportData) {
        val reportMessage = "eventId=$eventId&${reportData.toReportData().map { "${it.key}=${it.value}" }.joinToString("&")}"
        globalScope.launch {
            BurialPointTaskQueue.getInstance().processReporterTask(reportMessage)
        }
        LogHelper.i("ReportDataHelper", "eventId: $eventId, compoundId: $reportMessage")
    }

    fun onPageStart(pageId: String) {
        MobclickAgent.onPageStart(pageId)
    }

    fun onPageEnd(pageId: String) {
        MobclickAgent.onPageEnd(pageId)
    }
}
