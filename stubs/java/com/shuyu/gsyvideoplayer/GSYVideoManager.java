// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): GSYVideoManager, the one shared
// android.media.MediaPlayer that the video views take in turn.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class GSYVideoManager implements GSYVideoViewBridge {
    private static GSYVideoManager sInstance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private GSYMediaPlayerListener listener;
    private Surface surface;
    private boolean prepared;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    /** Resets the view holding the player and releases the player. */
    public static void releaseAllVideos() {
        GSYMediaPlayerListener current = instance().listener();
        if (current != null) current.onCompletion();
        instance().releaseMediaPlayer();
    }

    /** No view is ever moved to a full-window player, so there is nothing to go back from. */
    public static boolean backFromWindowFull(Context context) {
        // GSYVideoPlayer's version leaves a full-window player when one is shown and then gives
        // true; here the answer is always false.
        return false;
    }

    @Override
    public void prepare(String url, boolean cache, GSYMediaPlayerListener newListener) {
        // Everything here runs on the caller's thread, unlike GSYVideoPlayer, which hands
        // preparing and releasing to a background handler thread; the MediaPlayer is released,
        // created and set up before this method returns.
        releasePlayer();
        listener = newListener;
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            if (p != mediaPlayer) return;
            prepared = true;
            if (listener != null) listener.onPrepared();
        });
        mp.setOnCompletionListener(p -> {
            if (p == mediaPlayer && listener != null) listener.onAutoCompletion();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mediaPlayer && listener != null) listener.onError(what, extra);
            return true;
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (p == mediaPlayer && listener != null) listener.onInfo(what, extra);
            return false;
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (p == mediaPlayer && listener != null) listener.onBufferingUpdate(percent);
        });
        mp.setOnSeekCompleteListener(p -> {
            if (p == mediaPlayer && listener != null) listener.onSeekComplete();
        });
        mp.setOnVideoSizeChangedListener((p, w, h) -> {
            if (p == mediaPlayer && listener != null) listener.onVideoSizeChanged();
        });
        try {
            // a device's player refuses a missing source
            if (url == null || url.isEmpty()) throw new java.io.IOException("no source");
            mp.setDataSource(url);
            if (surface != null) mp.setSurface(surface);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e("GSYVideoManager", "prepare " + url + " failed", e);
            mainHandler.post(() -> {
                if (mp == mediaPlayer && listener != null) listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            });
        }
    }

    @Override
    public GSYMediaPlayerListener listener() {
        return listener;
    }

    @Override
    public void start() {
        if (mediaPlayer != null && prepared) mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (isPlaying()) mediaPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo((int) time);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setDisplay(Surface newSurface) {
        surface = newSurface;
        if (mediaPlayer != null) mediaPlayer.setSurface(newSurface);
    }

    @Override
    public void releaseMediaPlayer() {
        releasePlayer();
        listener = null;
    }

    private void releasePlayer() {
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        if (mp != null) mp.release();
    }
}
