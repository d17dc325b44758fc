package com.example.sadas

import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.backend.Backend

/**
 * Base of the app's tests: the backend stand-in runs on this machine (BuildConfig.API_BASE_URL) from its initial
 * state, and the device's decoder part is played by ShadowMediaPlayer (every source lasts a minute).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    @Before
    fun startBackend() {
        newProcessStatics()
        Backend.start(backendPort)
        Backend.reset()
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /** runs the main looper until [done] holds: the network answers on OkHttp's threads */
    fun waitUntil(timeoutMs: Long = 5_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }
}

/** the backend stand-in's port on this machine: the API host setting's */
val backendPort get() = java.net.URI(BuildConfig.API_BASE_URL).port.takeIf { it > 0 } ?: 9100

/**
 * What a new process of the app starts from, where one JVM runs many tests: the reward-ad throttle (its times are
 * of the previous test's clock), OkDownload's singleton (built on the previous test's application) and the download
 * folder that DownloadManager resolved in an earlier test (now under this test's files folder) start anew.
 */
fun newProcessStatics() {
    com.example.sadas.utils.Throttle::class.java.getDeclaredField("lastExecuteTime").apply { isAccessible = true }
        .set(com.example.sadas.a_ttadv.request.throttle, null)
    com.liulishuo.okdownload.OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    val dir = com.example.sadas.utils.DownloadManager::class.java.getDeclaredField("DOWNLOAD_DIR")
    val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
    unsafe.putObject(unsafe.staticFieldBase(dir), unsafe.staticFieldOffset(dir), java.io.File(SadaApplication.application.filesDir, "download"))
}
