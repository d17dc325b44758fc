// Stand-in for StarrySky (com.lzx.starrysky): PlayerControl, a play queue over android.media.MediaPlayer
// (by id or url, pause/restore/stop/seek, previous/next, repeat modes, progress and stage events,
// stop by timer incl. stop at the end of the song, the registered interceptors before a song loads).
package com.lzx.starrysky.control

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.lzx.starrysky.InterceptorCallback
import com.lzx.starrysky.OnPlayProgressListener
import com.lzx.starrysky.OnPlayerEventListener
import com.lzx.starrysky.OnTimeOffRemainTimeListener
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.manager.PlaybackStage
import java.io.File
import kotlin.random.Random

class RepeatMode(val repeatMode: Int, val isLoop: Boolean) {
    companion object {
        const val REPEAT_MODE_NONE = 100
        const val REPEAT_MODE_ONE = 200
        const val REPEAT_MODE_SHUFFLE = 300
        const val REPEAT_MODE_REVERSE = 400
    }
}

class PlayerControl internal constructor(private val withInterceptors: Boolean) {
    private enum class State { NONE, PREPARING, PLAYING, PAUSED, COMPLETED, STOPPED, ERROR }

    /**
     * Never read in this stub, so nothing played is cached, unlike StarrySky, where opening the
     * cache stores the audio it plays.
     */
    internal var openCache = false
    /**
     * Never read in this stub, so no playback notification is shown, unlike StarrySky, which shows
     * one when the switch is on.
     */
    internal var notificationSwitch = false
    private val handler = Handler(Looper.getMainLooper())
    private val playList = mutableListOf<SongInfo>()
    private var currentIndex = -1
    private var current: SongInfo? = null
    private var player: MediaPlayer? = null
    private var state = State.NONE
    private var pauseWhenPrepared = false
    private var pendingSeek = -1L
    private var requestSeq = 0
    private var intercepting = false
    private var skipQueue = false
    private val progressListeners = LinkedHashMap<String, OnPlayProgressListener>()
    private val eventListeners = LinkedHashMap<String, OnPlayerEventListener>()
    private var timeOffListener: OnTimeOffRemainTimeListener? = null
    private var timeOffEnd = 0L
    private var timeOffPause = true
    private var timeOffFinishSong = false
    private var stopAtSongEnd = false
    private var mode: RepeatMode? = null

    val nowPlayingSongId: String get() = current?.songId ?: ""

    val playingPosition: Long
        get() = when (state) {
            State.PLAYING, State.PAUSED, State.COMPLETED -> player?.currentPosition?.toLong() ?: 0L
            else -> pendingSeek.coerceAtLeast(0)
        }

    val repeatMode: RepeatMode
        get() = mode ?: prefs().let { RepeatMode(it.getInt("repeatMode", RepeatMode.REPEAT_MODE_NONE), it.getBoolean("isLoop", false)) }
            .also { mode = it }

    fun setRepeatMode(repeatMode: Int, isLoop: Boolean) {
        mode = RepeatMode(repeatMode, isLoop)
        prefs().edit().putInt("repeatMode", repeatMode).putBoolean("isLoop", isLoop).apply()
    }

    fun setOnPlayProgressListener(listener: OnPlayProgressListener, tag: String) {
        progressListeners[tag] = listener
    }

    fun removeProgressListener(tag: String) {
        progressListeners.remove(tag)
    }

    fun addPlayerEventListener(listener: OnPlayerEventListener, tag: String? = null) {
        eventListeners[tag ?: "listener@${System.identityHashCode(listener)}"] = listener
    }

    fun clearPlayerEventListener() = eventListeners.clear()

    fun setOnTimeOffRemainTimeListener(listener: OnTimeOffRemainTimeListener) {
        timeOffListener = listener
    }

    /** With true, playMusicByUrl plays the url alone and nothing advances after it. */
    fun skipMediaQueue(skip: Boolean) {
        skipQueue = skip
    }

    fun updatePlayList(songs: MutableList<SongInfo>) {
        playList.clear()
        playList.addAll(songs)
        updateCurrIndex()
    }

    fun clearPlayList() {
        playList.clear()
        currentIndex = -1
    }

    /** Points the queue position back at the loaded song (e.g. after an interceptor refused another one). */
    fun updateCurrIndex() {
        currentIndex = playList.indexOfFirst { it.songId == current?.songId }
    }

    fun playMusicById(songId: String) {
        val index = playList.indexOfFirst { it.songId == songId }
        if (index < 0) Log.w(TAG, "playMusicById: $songId not in the play list") else playAt(index)
    }

    fun playMusicByUrl(url: String) {
        val song = SongInfo(Integer.toHexString(url.hashCode()), url)
        if (skipQueue) return playSong(song)
        if (playList.none { it.songId == song.songId }) playList.add(song)
        playMusicById(song.songId)
    }

    fun pauseMusic() {
        when (state) {
            State.PLAYING -> {
                player?.pause()
                state = State.PAUSED
                handler.removeCallbacks(progressTick)
                emit(PlaybackStage.PAUSE)
            }
            State.PREPARING -> if (!pauseWhenPrepared) {
                pauseWhenPrepared = true
                emit(PlaybackStage.PAUSE)
            }
            else -> {}
        }
    }

    fun restoreMusic() {
        when (state) {
            State.PAUSED, State.COMPLETED -> start()
            State.PREPARING -> if (pauseWhenPrepared) {
                pauseWhenPrepared = false
                emit(PlaybackStage.BUFFERING)
            }
            State.PLAYING -> {}
            else -> current?.let { playSong(it) }
        }
    }

    fun stopMusic() {
        if (state == State.NONE || state == State.STOPPED) return
        releasePlayer()
        state = State.STOPPED
        emit(PlaybackStage.IDLE, isStop = true)
    }

    fun seekTo(pos: Long, isPlayWhenPaused: Boolean) {
        val mp = player
        if (intercepting || state == State.PREPARING || mp == null || state == State.STOPPED || state == State.ERROR) {
            pendingSeek = pos
            return
        }
        mp.seekTo(pos.toInt())
        if (isPlayWhenPaused && state != State.PLAYING) start()
    }

    fun skipToNext() = skip(true)

    fun skipToPrevious() = skip(false)

    /**
     * Stops after [time] ms (0 cancels): pauses when [isPause], else stops; with [isFinishCurrSong]
     * the song playing when the time is up is played to its end first.
     */
    fun stopByTimedOff(time: Long, isPause: Boolean, isFinishCurrSong: Boolean) {
        handler.removeCallbacks(timerTick)
        timeOffEnd = 0
        stopAtSongEnd = false
        if (time <= 0) return
        timeOffEnd = SystemClock.elapsedRealtime() + time
        timeOffPause = isPause
        timeOffFinishSong = isFinishCurrSong
        handler.post(timerTick)
    }

    fun release() {
        releasePlayer()
        state = State.NONE
        current = null
        handler.removeCallbacksAndMessages(null)
        timeOffEnd = 0
        stopAtSongEnd = false
    }

    private fun skip(forward: Boolean) {
        val next = nextIndex(false, forward)
        if (next < 0) Log.i(TAG, "no ${if (forward) "next" else "previous"} song") else playAt(next)
    }

    private fun nextIndex(auto: Boolean, forward: Boolean): Int {
        val size = playList.size
        if (size == 0) return -1
        val index = currentIndex
        val mode = repeatMode
        var step = if (forward) 1 else -1
        when (mode.repeatMode) {
            RepeatMode.REPEAT_MODE_ONE -> if (auto) return index
            RepeatMode.REPEAT_MODE_SHUFFLE -> return if (size == 1) 0 else (index + 1 + Random.nextInt(size - 1)) % size
            RepeatMode.REPEAT_MODE_REVERSE -> step = -step
        }
        val next = index + step
        return when {
            next in 0 until size -> next
            mode.isLoop -> (next + size) % size
            else -> -1
        }
    }

    private fun playAt(index: Int) {
        currentIndex = index
        playSong(playList[index])
    }

    private fun playSong(song: SongInfo) {
        if (song.songId == current?.songId && !intercepting) {
            when (state) {
                State.PLAYING -> return
                State.PREPARING, State.PAUSED -> return restoreMusic()
                else -> {}
            }
        }
        pendingSeek = -1
        intercept(song, 0, ++requestSeq)
    }

    private fun intercept(song: SongInfo, i: Int, request: Int) {
        val interceptors = if (withInterceptors) StarrySky.interceptors else emptyList()
        if (i >= interceptors.size) {
            intercepting = false
            return load(song)
        }
        intercepting = true
        interceptors[i].process(song, object : InterceptorCallback {
            override fun onNext(songInfo: SongInfo) {
                handler.postOrRun { if (request == requestSeq) intercept(songInfo, i + 1, request) }
            }

            override fun onInterrupt(msg: String?) {
                handler.postOrRun { if (request == requestSeq) intercepting = false }
                Log.i(TAG, "${song.songId} interrupted: $msg")
            }
        })
    }

    private fun load(song: SongInfo) {
        val switched = song.songId != current?.songId
        releasePlayer()
        current = song
        playList.indexOfFirst { it.songId == song.songId }.takeIf { it >= 0 }?.let { currentIndex = it }
        if (switched) emit(PlaybackStage.SWITCH)
        state = State.PREPARING
        pauseWhenPrepared = false
        emit(PlaybackStage.BUFFERING)
        // StarrySky plays through ExoPlayer by default, while this stub builds a new
        // android.media.MediaPlayer for each song, so the formats, errors and buffering events it
        // sees are MediaPlayer's.
        val mp = MediaPlayer()
        player = mp
        mp.setOnPreparedListener { if (it === player) onPrepared(it) }
        mp.setOnCompletionListener { if (it === player) onCompletion() }
        mp.setOnErrorListener { it, what, extra ->
            if (it === player) onError("what=$what extra=$extra")
            true
        }
        mp.setOnInfoListener { it, what, _ ->
            if (it === player && state == State.PLAYING) when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> emit(PlaybackStage.BUFFERING)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> emit(PlaybackStage.PLAYING)
            }
            false
        }
        try {
            mp.setDataSource(dataSource(song.songUrl))
            mp.prepareAsync()
        } catch (e: Exception) {
            onError(e.message ?: e.toString())
        }
    }

    private fun dataSource(url: String): String {
        if (!url.startsWith(ASSET)) return url
        val name = url.removePrefix(ASSET)
        val context = StarrySky.context()
        val file = File(context.cacheDir, "starrysky/$name")
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            context.assets.open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        return file.path
    }

    private fun onPrepared(mp: MediaPlayer) {
        if (pendingSeek > 0) mp.seekTo(pendingSeek.toInt())
        pendingSeek = -1
        if (pauseWhenPrepared) {
            pauseWhenPrepared = false
            state = State.PAUSED
        } else {
            start()
        }
    }

    private fun start() {
        val mp = player ?: return
        mp.start()
        state = State.PLAYING
        emit(PlaybackStage.PLAYING)
        handler.removeCallbacks(progressTick)
        handler.post(progressTick)
    }

    private fun onCompletion() {
        state = State.COMPLETED
        handler.removeCallbacks(progressTick)
        emit(PlaybackStage.IDLE)
        if (stopAtSongEnd) {
            stopAtSongEnd = false
            timeOffListener?.onRemainTime(0, true)
            return
        }
        if (skipQueue || current?.let { c -> playList.none { it.songId == c.songId } } != false) return
        val next = nextIndex(true, true)
        if (next >= 0) playAt(next)
    }

    private fun onError(msg: String) {
        Log.e(TAG, "${current?.songId} error: $msg")
        releasePlayer()
        state = State.ERROR
        emit(PlaybackStage.ERROR, errorMsg = msg)
    }

    private fun releasePlayer() {
        handler.removeCallbacks(progressTick)
        val mp = player ?: return
        player = null
        try {
            mp.reset()
        } catch (_: Exception) {
        }
        mp.release()
    }

    private fun emit(stage: String, isStop: Boolean = false, errorMsg: String? = null) {
        val playbackStage = PlaybackStage().also {
            it.stage = stage
            it.songInfo = current
            it.isStop = isStop
            it.errorMsg = errorMsg
        }
        eventListeners.values.toList().forEach { it.onPlaybackStageChange(playbackStage) }
    }

    private val progressTick = object : Runnable {
        override fun run() {
            val mp = player ?: return
            if (state != State.PLAYING) return
            val duration = mp.duration.toLong().takeIf { it > 0 } ?: current?.duration ?: -1
            progressListeners.values.toList().forEach { it.onPlayProgress(mp.currentPosition.toLong(), duration) }
            handler.postDelayed(this, 100)
        }
    }

    private val timerTick = object : Runnable {
        override fun run() {
            val remain = timeOffEnd - SystemClock.elapsedRealtime()
            if (remain > 0) {
                timeOffListener?.onRemainTime(remain, false)
                handler.postDelayed(this, remain.coerceAtMost(1000))
                return
            }
            timeOffEnd = 0
            if (timeOffFinishSong && (state == State.PLAYING || state == State.PREPARING)) {
                stopAtSongEnd = true
                timeOffListener?.onRemainTime(0, false)
                return
            }
            if (timeOffPause) pauseMusic() else stopMusic()
            timeOffListener?.onRemainTime(0, true)
        }
    }

    private fun Handler.postOrRun(block: () -> Unit) {
        if (Looper.myLooper() == looper) block() else post(block)
    }

    private fun prefs() = StarrySky.context().getSharedPreferences("StarrySky", 0)

    private companion object {
        const val TAG = "StarrySky"
        const val ASSET = "asset:///"
    }
}
