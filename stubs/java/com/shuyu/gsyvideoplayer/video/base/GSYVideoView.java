// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): GSYVideoView, a video view that inflates
// getLayoutId(), shows the picture on a TextureView (in the child with id surface_container when the
// layout has one) and drives the player from getGSYVideoManager(), with the states and hooks that
// subclasses override.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

public abstract class GSYVideoView extends FrameLayout implements GSYMediaPlayerListener, TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected int mBackUpPlayingBufferState = -1;
    protected String mUrl;
    protected boolean mCache;
    protected String mTitle;
    protected long mSeekOnStart = -1;
    protected TextureView mTextureView;
    protected Surface mSurface;

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        // no picture is drawn here, so the view shows nothing: what lies behind it (as a player before its first frame)
        mTextureView.setOpaque(false);
        int containerId = getResources().getIdentifier("surface_container", "id", context.getPackageName());
        View container = containerId == 0 ? null : findViewById(containerId);
        ViewGroup parent = container instanceof ViewGroup ? (ViewGroup) container : this;
        parent.addView(mTextureView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public abstract int getLayoutId();

    public abstract GSYVideoViewBridge getGSYVideoManager();

    public abstract void startPlayLogic();

    protected abstract void setStateAndUi(int state);

    protected abstract void setSmallVideoTextureView();

    protected abstract void onBackFullscreen();

    protected abstract void releaseVideos();

    protected abstract boolean backFromFull(Context context);

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Takes the shared player (the view holding it is reset) and loads mUrl. */
    protected void prepareVideo() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        GSYMediaPlayerListener previous = manager.listener();
        if (previous != null && previous != this) previous.onCompletion();
        manager.prepare(mUrl, mCache, this);
        manager.setDisplay(mSurface);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    public void release() {
        if (isCurrentMediaListener()) getGSYVideoManager().releaseMediaPlayer();
        mSeekOnStart = -1;
    }

    public void seekTo(long position) {
        if (isCurrentMediaListener() && mCurrentState != CURRENT_STATE_PREPAREING) {
            if (position >= 0) getGSYVideoManager().seekTo(position);
        } else {
            mSeekOnStart = position;
        }
    }

    public void seekTo(int position) {
        seekTo((long) position);
    }

    public long getCurrentPositionWhenPlaying() {
        if (isCurrentMediaListener() && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            return getGSYVideoManager().getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        return isCurrentMediaListener() ? getGSYVideoManager().getDuration() : 0;
    }

    public boolean isInPlayingState() {
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    protected boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        getGSYVideoManager().start();
        if (mSeekOnStart > 0) getGSYVideoManager().seekTo(mSeekOnStart);
        mSeekOnStart = -1;
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mBackUpPlayingBufferState = mCurrentState;
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mBackUpPlayingBufferState != -1) {
            if (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) setStateAndUi(mBackUpPlayingBufferState);
            mBackUpPlayingBufferState = -1;
        }
    }

    /**
     * Empty here, so the TextureView keeps filling its parent and the picture is stretched to it,
     * unlike GSYVideoPlayer, which lays its render view out again to the video's size.
     */
    @Override
    public void onVideoSizeChanged() {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        mSurface = new Surface(texture);
        if (isCurrentMediaListener()) getGSYVideoManager().setDisplay(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (isCurrentMediaListener()) getGSYVideoManager().setDisplay(null);
        if (mSurface != null) mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
