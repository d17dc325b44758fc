/*
 * Wraps another request body and counts the bytes that pass through a forwarding sink, reporting
 * whole-number percent progress to onProgress. Content type and length come from the wrapped body.
 */
package com.example.sadas.api

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * 带上传进度的请求体, onProgress 回调 0-100 的进度
 */
class ProgressRequestBody(
    private val body: RequestBody,
    private val onProgress: (Int) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        var lastProgress = -1
        val progressSink = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                // Integer percent of the declared length: 5,000 of 20,000 bytes gives 25. An
                // unknown (-1) or zero length always reports 0.
                val progress = if (total > 0) (written * 100 / total).toInt() else 0
                // Reports only when the percent changes, so many small writes within one percent
                // call onProgress once.
                if (progress != lastProgress) {
                    lastProgress = progress
                    onProgress(progress)
                }
            }
        }.buffer()
        body.writeTo(progressSink)
        progressSink.flush()
    }
}
