/*
 * Sends event payloads to the server in hybrid-encrypted form and keeps failed direct reports in a
 * local table for later retry. A single shared queue holds the task DAO. processReporterTask
 * encrypts one payload under a fresh AES key, encrypts that key with RSA, posts both values, and
 * deletes a stored task once the call returns. processAllReporterTasks loads every stored task and
 * runs them concurrently on the IO dispatcher.
 */
package com.example.sadas.burial_point

import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.ext.regex
import com.example.sadas.report_data.EncryptHelper
import com.example.sadas.room.SadaDatabase
import com.example.sadas.utils.LogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BurialPointTaskQueue private constructor() {
    val taskDao: BurialPointTaskDao = SadaDatabase.getInstance().burialPointTaskDao()

    companion object {
        @Volatile
        private var instance: BurialPointTaskQueue? = null

        fun getInstance(): BurialPointTaskQueue {
            // The second null check inside the lock stops two racing callers from each storing a
            // different instance.
            return instance ?: synchronized(this) {
                instance ?: Holder().instance.also { instance = it }
            }
        }

        private class Holder {
            val instance = BurialPointTaskQueue()
        }
    }

    /**
     * 处理上报任务(并且删除task数据)
     */
    suspend fun processReporterTask(task: Any?) {
        // Any other argument type, including null, is ignored without sending or storing anything.
        if ((task is String) || (task is BurialPointTask)) {
            val eventData = if (task is BurialPointTask) {
                task.data
            } else {
                task as String
            }
            try {
                val aesKey = EncryptHelper.makeRandomSecretKeyOfAES()
                val encryptEventValue =
                    (EncryptHelper.encryptWithAESToBase64(
                        eventData.toByteArray(),
                        aesKey.toByteArray()
                    )) ?: ""
                val encryptEventKey =
                    (EncryptHelper.encryptWithRSAToBase64(aesKey.toByteArray())) ?: ""
                // If either encryption returns null, the request is skipped. A stored task is then
                // neither sent nor deleted, so it stays for the next batch run.
                if (encryptEventKey.isNotEmpty() && (encryptEventValue.isNotEmpty())) {
                    val jsonObject = mapOf(
                        "eventKey" to encryptEventKey.regex(),
                        "eventValue" to encryptEventValue.regex()
                    )
                    val requestBody = BaseViewModel.buildJsonRequestBody(jsonObject)
                    val apiBaseResponse =
                        RetrofitClient.API_SERVICE.reportEvent(requestBody)
                            .apiData()
                    // Deletion is reached only when the request returned without throwing, so a
                    // stored task whose send fails keeps its row.
                    if (task is BurialPointTask) {
                        withContext(Dispatchers.IO) {
                            taskDao.deleteTask(task)
                            LogHelper.d("[process] delete task done: ${task.data}")
                        }
                    }
                }

            } catch (t: Throwable) {
                LogHelper.e("t: ${t.message}")
                // Keep a failed direct report so it can be retried later
                if (task !is BurialPointTask) {
                    withContext(Dispatchers.IO) {
                        taskDao.insertTask(
                            BurialPointTask(
                                eventData,
                                System.currentTimeMillis()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * 处理多个上报任务(并且删除task数据)
     */
    fun processAllReporterTasks() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val taskQueue = SadaDatabase.getInstance().burialPointTaskDao()
                val tasks = taskQueue.getTasks()
                if (tasks.isEmpty()) {
                    return@launch
                }
                // Each task runs as its own async child. processReporterTask catches Throwable
                // itself, so one failing task does not cancel its siblings before awaitAll.
                val deferred = tasks.map { task ->
                    async {
                        processReporterTask(task)
                    }
                }
                deferred.awaitAll()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Splits the input at the first "&" only; the second part is empty when there is none
    private fun splitAtFirstAmpersand(input: String): Pair<String, String> {
        // For example, "a&b&c" gives ("a", "b&c"), and "abc" gives ("abc", "").
        val parts = input.split("&", limit = 2)
        return parts[0] to parts.getOrElse(1) { "" }
    }
}
