// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the player a GSYVideoView drives.
package com.shuyu.gsyvideoplayer.video.base;

import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

public interface GSYVideoViewBridge {
    /** Loads url for listener (cache: the cache proxy is not rebuilt; the url is played directly). */
    void prepare(String url, boolean cache, GSYMediaPlayerListener listener);

    GSYMediaPlayerListener listener();

    void start();

    void pause();

    boolean isPlaying();

    void seekTo(long time);

    long getCurrentPosition();

    long getDuration();

    void setDisplay(Surface surface);

    void releaseMediaPlayer();
}
