/*
 * Plays a video path with MediaPlayer and keeps two states: mCurrentState is what the player is
 * doing and mTargetState is what the caller asked for. A start or seek requested while the player
 * is still preparing is remembered and carried out in onPrepared. The SurfaceHolder callback
 * attaches and detaches the display independently of the player's life. onMeasure re-sizes the
 * surface from the video size reported by the player. MyMediaController drives the view through
 * the MediaPlayerControl methods and is shown or hidden by taps, completion and errors.
 */
package com.dalrifen.eschool.ui.activity.mine.mediaplay.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.T;

import java.io.IOException;

/**
 * Video view playing a URL with Android's MediaPlayer on a SurfaceView. The picture keeps its
 * aspect ratio and is centred. A tap shows or hides the attached controller.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    /**
     * Lifecycle states held in mCurrentState and mTargetState; only PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED count as playable in isInPlaybackState.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private String mPath;
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MyMediaController mMediaController;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mBufferPercentage;
    /**
     * A position in ms asked for before the player was ready; applied in onPrepared, and 0 means
     * none.
     */
    private int mSeekWhenPrepared;

    public IjkVideoView(Context context) {
        super(context);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(mSHCallback);
        // Gravity.CENTER centres the surface once onMeasure shrinks it to the video's aspect
        // ratio.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setBackgroundColor(0xFF000000);
    }

    public void setVideoPath(String path) {
        mPath = path;
        // A new path drops any seek remembered for the previous one.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mPath == null) {
            return;
        }
        // release(false) frees the previous player but keeps mTargetState, so a start requested
        // earlier still happens once the new one is prepared.
        release(false);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mBufferPercentage = 0;
        try {
            mMediaPlayer.setDataSource(mPath);
            // The surface may not exist yet; surfaceCreated attaches it to the player later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation runs asynchronously and ends in mPreparedListener, or in mErrorListener
            // on failure.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException e) {
            L.d("Unable to open " + mPath + ": " + e.getMessage());
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
    }

    /**
     * Attaches the controls on top of the video, in place of the previous ones.
     */
    public void setMediaController(MyMediaController controller) {
        boolean wasShowing = false;
        if (mMediaController != null) {
            wasShowing = mMediaController.isShowing();
            mMediaController.hide();
            removeView(mMediaController);
        }
        mMediaController = controller;
        // A view can have only one parent, so the controller is detached from any earlier one
        // first.
        if (controller.getParent() != null) {
            ((ViewGroup) controller.getParent()).removeView(controller);
        }
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // From here the controller reads position, duration and playing state from this view.
        controller.setMediaPlayer(this);
        if (wasShowing) {
            controller.show();
        }
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            // Applies the seek remembered while preparing; seekTo clears it now that the player is
            // playable.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            requestLayout();
            // Playback begins here only if start() was called before preparation finished.
            if (mTargetState == STATE_PLAYING) {
                start();
                if (mMediaController != null) {
                    mMediaController.show();
                }
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completed still counts as playable, so start() or the play button can replay from
            // the end.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            // Stays visible so the play button can start it again.
            if (mMediaController != null) {
                mMediaController.show(0);
            }
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            L.d("video error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            T.showShort("无法播放此视频");
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferPercentage = percent;
        }
    };

    /**
     * The surface goes away whenever the view is moved to another parent; playback goes on and
     * the picture comes back with the new surface.
     */
    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Kept so that a player opened later can attach to the surface at once.
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player must stop drawing to a surface that no longer exists; playback itself
            // continues.
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sizes the children to the full view, and the surface is then re-measured to the
        // fitted size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fits the video into the view, keeping its aspect ratio.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
            // Compares aspect ratios without division; e.g. video 1280x720 in a 1080x1080 view
            // gives 1382400 > 777600, so the height becomes 1080*720/1280 = 607.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
            mSurfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Taps only toggle the controller once the video is playable; every touch is consumed by
        // returning true.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null && isInPlaybackState()) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // The target is set even when not yet playable, so onPrepared starts playback later.
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        // A pause before preparation cancels a pending start, since onPrepared only starts on a
        // PLAYING target.
        mTargetState = STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // -1 before the player is ready; the controller only moves the seek bar for a positive
        // duration.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        // Seeks before preparation are stored and replayed in onPrepared instead of reaching the
        // player.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public int getBufferPercentage() {
        // The last buffering percentage reported by the player, reset to 0 in openVideo.
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // reset() stops playback in any state, stop() would throw after an error.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * Frees the player; clearTargetState also forgets that playback was wanted.
     */
    public void release(boolean clearTargetState) {
        // Does nothing when no player exists, so it may be called repeatedly.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * There is no background playback service, so playback always stops with the screen.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /**
     * Nothing plays in the background (see isBackgroundPlayEnabled).
     */
    public void enterBackground() {
    }

    /**
     * Nothing plays in the background (see isBackgroundPlayEnabled).
     */
    public void stopBackgroundPlay() {
    }
}
