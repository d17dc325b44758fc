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
import com.example.sadas.room.SadaDatabase
import com.example.sadas.shell.ShellTest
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
 * Audio-book jobs: the app started from its launcher (privacy agreed, so StarrySky and its interceptor are set up)
 * against the backend stand-in; ShadowMediaPlayer gives every episode [EPISODE_MS] and every notice 1.5 s.
 */
abstract class AudioTest : ShellTest() {

    @Before
    fun audioSetUp() {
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
        ShadowLog.clear()
    }

    fun startApp() {
        start()
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val uri = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            ShadowMediaPlayer.MediaInfo(if (uri.endsWith(".MP3")) 1_500 else EPISODE_MS, 0)
        }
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
        waitUntil { (host.top as? AudioBookDetailActivity)?.mViewModel?.mediaDetailInfo?.value != null }
        return host.top as AudioBookDetailActivity
    }

    fun openPlay(mediaId: String, subEpisodeId: String? = null, expect: String? = subEpisodeId): PlayActivity {
        PlayActivity.startActivity(host.top, mediaId, subEpisodeId, "test", null, null)
        waitUntil { host.top is PlayActivity }
        waitUntil(2_000) { playing(expect) }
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

    fun noticeEnded(type: Int) = ShadowLog.getLogsForTag("NoticeAudioPlayer").any { "noticeType: $type " in it.msg }

    /** runs the app until [done] holds, the app's clock going on by up to [ms] (the network answers in real time) */
    fun waitUntil(ms: Long = 0, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000 + ms / 5
        var left = ms
        var i = 0
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting\n" + host.log.takeLast(8) + "\n" + host.screen() }
            Thread.sleep(5)
            val step = 100L.coerceAtMost(left)
            left -= step
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            if (++i % 20 == 0) host.settle(30)
        }
        host.settle(300)
    }

    /** the app's clock goes on by [ms] */
    fun advance(ms: Long) {
        var left = ms
        waitUntil(ms) { left -= 100; left <= 0 }
    }

    companion object {
        const val EPISODE_MS = 20_000
    }
}
