package com.example.sadas.audio

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.example.sadas.SadaApplication
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_audio_book.ui.AudioBookDetailActivity
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.main.MainActivity
import com.example.sadas.room.SadaDatabase
import com.example.sadas.AppHost
import com.example.sadas.AppTestBase
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.store.ifFetchShortVideoEnableState
import org.junit.After
import org.robolectric.annotation.Config
import com.example.sadas.store.saveLoginStore
import com.example.sadas.store.userId
import com.example.sadas.utils.putSpValue
import com.lzx.starrysky.StarrySky
import android.os.Looper
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.junit.Before
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.backend.Backend

/**
 * Audio-book jobs: the app started from its launcher by the host (privacy agreed, so StarrySky and its interceptor
 * are set up) against the backend stand-in; ShadowMediaPlayer gives every episode [EPISODE_MS] and every notice 1.5 s.
 */
@Config(qualifiers = "w360dp-h760dp")
abstract class AudioTest : AppTestBase() {
    lateinit var host: AppHost

    @Before
    fun audioSetUp() {
        ifFetchShortVideoEnableState = false
        enableShortVideoModule = false
        putSpValue("agree_privacy_policy_key", true)
        putSpValue("choose_user_info_display_key", true)
        Backend.latestVersion = ""
        // what the privacy dialog's agree does
        SadaApplication.application.initThirdPartySdkWhenAgreePolicy()
        // a new process: nothing is playing
        StarrySky.with().stopMusic()
        StarrySky.with().stopByTimedOff(0, true, false)
        PlayManager::class.java.getDeclaredField("currentPlayMediaId").apply { isAccessible = true }.set(null, "")
        PlayManager.timeOffMinute = -2
        PlayManager.setRepeatMode(100, false)
        // a fresh install: no play records
        Thread { SadaDatabase.getInstance().clearAllTables() }.apply { start(); join() }
        ShadowLog.clear()
    }

    @After
    fun stopApp() {
        if (::host.isInitialized) host.stop()
    }

    fun startApp() {
        host = AppHost().also { it.start() }
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val uri = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String?
            ShadowMediaPlayer.MediaInfo(if (uri?.endsWith(".MP3") == true) 1_500 else EPISODE_MS, 0)
        }
        // past the splash (and its ad) to the main screen
        play(15_000) { host.top is MainActivity }
    }

    /** logs in through the server's SMS login, as the login screen does */
    fun login(phone: String = "13800000001"): Int = runBlocking {
        RetrofitClient.API_SERVICE.getVerifyCode(BaseViewModel.buildJsonRequestBody(mapOf("mobile" to phone))).apiData()
        saveLoginStore(
            RetrofitClient.API_SERVICE.verifyCodeLogin(
                BaseViewModel.buildJsonRequestBody(mapOf("mobile" to phone, "captcha" to Backend.smsCode(phone)))
            ).apiData()
        )
        host.settle(300)
        userId.toInt()
    }

    fun openDetail(mediaId: String): AudioBookDetailActivity {
        AudioBookDetailActivity.startActivity(host.top, mediaId, "test", null, null)
        follow { (host.top as? AudioBookDetailActivity)?.mViewModel?.mediaDetailInfo?.value != null }
        return host.top as AudioBookDetailActivity
    }

    fun openPlay(mediaId: String, subEpisodeId: String? = null, expect: String? = subEpisodeId, waitPlaying: Boolean = true): PlayActivity {
        PlayActivity.startActivity(host.top, mediaId, subEpisodeId, "test", null, null)
        follow { host.top is PlayActivity }
        if (waitPlaying) play(2_000) { playing(expect) }
        return host.top as PlayActivity
    }

    fun playing(subEpisodeId: String? = null) = PlayManager.playState.value == PlayManager.PLAY_STATE_PLAYING &&
        StarrySky.with().nowPlayingSongId.let { subEpisodeId == null || it == subEpisodeId }

    fun current() = PlayManager.currentPlayMediaSubEpisodeInfo.value

    fun record(mediaId: String, subEpisodeId: String) =
        SadaDatabase.getInstance().mediaPlayRecordDao().getMediaPlayRecord(mediaId, subEpisodeId, userId)

    /** the dialog fragment of [cls] shown over the top activity */
    fun <T : DialogFragment> dialogOf(cls: Class<T>): T? = (host.top as? FragmentActivity)?.supportFragmentManager?.fragments
        ?.flatMap { listOf(it) + it.childFragmentManager.fragments }?.filterIsInstance(cls)?.firstOrNull { it.dialog?.isShowing == true }

    fun view(id: String): View = host.find(id)

    fun tap(id: String, n: Int = 1) {
        host.tap(id, n)
        host.settle(1500)
    }

    fun lastToast(): String? = host.latestToast()

    fun noticeEnded(type: Int) = ShadowLog.getLogsForTag("NoticeAudioPlayer").any { "noticeType: $type " in it.msg }

    /** waits until [done] holds, the host following the activities and dialogs the app opens */
    fun follow(done: () -> Boolean) = waitUntil(10_000) { host.settle(30); done() }

    /** the app plays on: its clock goes on (by up to [ms]) until [done] holds */
    fun play(ms: Long, done: () -> Boolean) {
        var left = ms
        var i = 0
        runCatching {
            waitUntil(10_000 + ms / 5) {
                val step = 100L.coerceAtMost(left)
                left -= step
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
                if (++i % 10 == 0) host.settle(5)
                done()
            }
        }.onFailure {
            throw AssertionError("state ${PlayManager.playState.value} song ${StarrySky.with().nowPlayingSongId} " +
                "current ${current()?.id} ${host.log.takeLast(6)}", it)
        }
        host.settle(300)
    }

    /** the app's clock goes on by [ms] */
    fun advance(ms: Long) {
        var left = ms
        play(ms) { left -= 100; left <= 0 }
    }

    companion object {
        const val EPISODE_MS = 20_000
    }
}
