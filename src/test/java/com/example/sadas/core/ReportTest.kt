/*
 * Sends click reports through ReportDataHelper and inspects both what reaches Backend and what
 * stays in the burial-point task table. Each test clears all Room tables first so task counts
 * start at zero. A successful post must leave no task behind and must arrive with its value
 * encrypted. A post made while Backend is stopped is stored as a task, and it is sent once the
 * queue is processed again after a restart.
 */
package com.example.sadas.core

import android.util.Base64
import com.example.sadas.AppTestBase
import com.example.sadas.burial_point.BurialPointTaskQueue
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.ClickReportData
import com.example.sadas.room.SadaDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import stubs.backend.Backend

/** Job 57: a report is built, encrypted and posted; a failed post is kept in Room and sent again. */
class ReportTest : AppTestBase() {

    private val taskDao get() = SadaDatabase.getInstance().burialPointTaskDao()

    @Test
    fun reportIsPostedEncrypted() {
        SadaDatabase.getInstance().clearAllTables()
        ReportDataHelper.reportEvent("eventClick", ClickReportData("我的客服"))
        waitUntil { Backend.reports.isNotEmpty() }
        val report = Backend.reports.single()
        // eventKey: the AES key under RSA-1024, eventValue: the payload under that AES key
        assertEquals(128, Base64.decode(report.eventKey, Base64.DEFAULT).size)
        val value = Base64.decode(report.eventValue, Base64.DEFAULT)
        // AES works in 16-byte blocks, so padded ciphertext always has a length that is a multiple
        // of 16.
        assertEquals(0, value.size % 16)
        // The field name must not appear in the posted value, which shows the payload is not sent
        // as plain text.
        assertFalse(report.eventValue!!.contains("clickType"))
        assertEquals(0, taskDao.getTasks().size)
    }

    @Test
    fun failedReportIsKeptAndSentAgain() {
        SadaDatabase.getInstance().clearAllTables()
        Backend.stop()
        ReportDataHelper.reportEvent("eventTabClick", ClickReportData("首页"))
        waitUntil { taskDao.getTasks().size == 1 }
        // The stored task keeps the plain query string, starting with the event id and then the
        // click type.
        assert(taskDao.getTasks().single().data.startsWith("eventId=eventTabClick&clickType=首页&"))

        // Restarted on the same port so the queued task is sent to the address the client already
        // uses.
        Backend.start(Backend.port)
        BurialPointTaskQueue.getInstance().processAllReporterTasks()
        // Both conditions together show the task was posted once and then removed from the table.
        waitUntil { Backend.reports.size == 1 && taskDao.getTasks().isEmpty() }
    }
}
