/*
 * Downloads an APK with OkDownload into the app's files directory and forwards the library's
 * callbacks to a caller-supplied DownloadListener. startDownloadApk builds a single-connection
 * task whose file is named by the URL's md5, enqueues it, and an anonymous DownloadListener3 logs
 * each step and maps it to onStart, onProgress, onComplete or onError. Cancellation and warnings
 * both surface as onError, so callers handle a single failure path.
 */
package com.example.sadas.utils

import com.example.sadas.SadaApplication
import com.example.sadas.ext.md5
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3
import java.io.File

object DownloadManager {

    /**
     * Resolved when the object is first used, so SadaApplication.application must already be set
     * by then.
     */
    private val DOWNLOAD_DIR = File(SadaApplication.application.filesDir, "download")

    fun startDownloadApk(
        downloadUrl: String,
        listener: DownloadListener,
    ) {
        val task =
            DownloadTask.Builder(
                downloadUrl,
                // 文件保存路径，以url的md5作为文件名，保证唯一
                File(DOWNLOAD_DIR, "apk/${downloadUrl.md5()}.apk"),
            )
                // 进度回调最小间隔为1s
                .setMinIntervalMillisCallbackProcess(1000)
                // 单线程下载
                .setConnectionCount(1)
                // 预分配文件长度,确保磁盘有空间
                .setPreAllocateLength(true)
                .build()

        // enqueue returns at once and the callbacks arrive later; the same URL always maps to the
        // same target file.
        task.enqueue(
            object : DownloadListener3() {
                override fun retry(
                    task: DownloadTask,
                    cause: ResumeFailedCause,
                ) {
                    LogHelper.d("DownloadManager", "下载重试: $cause")
                }

                override fun connected(
                    task: DownloadTask,
                    blockCount: Int,
                    currentOffset: Long,
                    totalLength: Long,
                ) {
                    LogHelper.d("DownloadManager", "下载已连接上,分块数:$blockCount ,当前开始下载位置: $currentOffset ,文件大小: $totalLength")
                }

                override fun progress(
                    task: DownloadTask,
                    currentOffset: Long,
                    totalLength: Long,
                ) {
                    LogHelper.d("DownloadManager", "下载进度更新 ,当前已下载位置: $currentOffset ,文件大小: $totalLength")
                    // The percent is truncated, e.g. 512 of 2048 bytes gives 25; if totalLength is
                    // 0 the float division gives NaN or infinity, which toInt turns into 0 or
                    // Int.MAX_VALUE.
                    listener.onProgress((currentOffset.toFloat() / totalLength.toFloat() * 100).toInt())
                }

                override fun started(task: DownloadTask) {
                    LogHelper.d("DownloadManager", "开始下载")
                    listener.onStart()
                }

                override fun completed(task: DownloadTask) {
                    // task.file is checked before the !! dereferences below, and a null file is
                    // reported through onError instead of onComplete.
                    if (task.file == null) {
                        LogHelper.d("DownloadManager", "下载完成,但文件为null")
                        listener.onError(IllegalStateException("download error"))
                    } else {
                        LogHelper.d("DownloadManager", "下载完成,文件路径: ${task.file!!.absolutePath}")
                        listener.onComplete(task.file!!)
                    }
                }

                override fun canceled(task: DownloadTask) {
                    LogHelper.d("DownloadManager", "下载已取消")
                    listener.onError(IllegalStateException("Cancel"))
                }

                override fun error(
                    task: DownloadTask,
                    e: Exception,
                ) {
                    LogHelper.d("DownloadManager", "下载异常: $e")
                    listener.onError(e)
                }

                override fun warn(task: DownloadTask) {
                    LogHelper.d("DownloadManager", "下载告警")
                    listener.onError(IllegalStateException("Warning"))
                }
            },
        )
    }

    /**
     * Callback contract for startDownloadApk: onStart first, then onProgress as bytes arrive,
     * ending in onComplete or onError.
     */
    interface DownloadListener {
        fun onStart()

        fun onProgress(percent: Int)

        fun onComplete(file: File)

        fun onError(e: Exception)
    }
}
