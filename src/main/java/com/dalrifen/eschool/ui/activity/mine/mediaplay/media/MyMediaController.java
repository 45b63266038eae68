/*
 * Draws player controls from an inflated layout and drives any MediaPlayerControl given to
 * setMediaPlayer. show() makes them visible and restarts two posted tasks. mShowProgress refreshes
 * the seek bar and times about once a second while playing. mFadeOut hides the controls after the
 * timeout. The seek bar uses a 0..1000 scale that is converted to and from milliseconds. mDragging
 * stops the automatic refresh while the user drags.
 */
package com.dalrifen.eschool.ui.activity.mine.mediaplay.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrifen.eschool.R;

import java.util.Locale;

/**
 * Small-screen player controls laid over IjkVideoView: play/pause, seek bar, times and the
 * whole-screen button. Shown for 3 seconds at a time.
 */
public class MyMediaController extends FrameLayout {

    /**
     * How long the controls stay visible after show() or a button press, in ms.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private MediaController.MediaPlayerControl mPlayer;
    private ImageView mPlayPause;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private boolean mShowing;
    private boolean mDragging;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                // Reschedules itself for the next whole second of playback, e.g. at 12350 ms it
                // waits 650 ms; the loop stops while dragging, when hidden or when paused.
                postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    public MyMediaController(Context context) {
        this(context, R.layout.my_media_controller, R.id.my_controller_play_pause, R.id.my_controller_seekbar,
                R.id.my_controller_time_current, R.id.my_controller_time_total);
    }

    /**
     * Lets subclasses use another layout; each given id must exist in it, or the casts and
     * listeners here fail.
     */
    protected MyMediaController(Context context, int layout, int playPauseId, int seekBarId, int currentId, int totalId) {
        super(context);
        LayoutInflater.from(context).inflate(layout, this, true);
        mPlayPause = (ImageView) findViewById(playPauseId);
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                // Any button press restarts the hide timer and refreshes the play/pause icon.
                show(DEFAULT_TIMEOUT);
            }
        });
        mSeekBar = (SeekBar) findViewById(seekBarId);
        // The seek bar counts per mille of the duration rather than milliseconds.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mCurrentTime = (TextView) findViewById(currentId);
        mEndTime = (TextView) findViewById(totalId);
        // Hidden until show() is called.
        setVisibility(GONE);
    }

    /**
     * Listener of the whole-screen button.
     */
    public void setWholeScreenListener(OnClickListener l) {
        findViewById(R.id.my_controller_whole_screen).setOnClickListener(l);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls; timeout 0 keeps them until hide().
     */
    public void show(int timeout) {
        mShowing = true;
        setVisibility(VISIBLE);
        setProgress();
        updatePausePlay();
        // Removing before posting keeps a single refresh loop running however often show() is
        // called.
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        removeCallbacks(mFadeOut);
        // With a timeout of 0 no hide is scheduled, so the controls stay up.
        if (timeout > 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        mShowing = false;
        setVisibility(GONE);
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    public boolean isShowing() {
        return mShowing;
    }

    private void updatePausePlay() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private int setProgress() {
        // Returns 0 while dragging so the thumb the user holds is not moved by playback.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // The long arithmetic avoids int overflow for longer videos; e.g. 90000 ms of 360000
            // ms gives 250.
            mSeekBar.setProgress((int) (1000L * position / duration));
        }
        // The buffer percentage times 10 fits the same 0..1000 scale.
        mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private static String stringForTime(int timeMs) {
        // Negative input, such as the -1 duration before preparation, shows as 00:00; e.g. 3725000
        // ms gives 1:02:05.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Keeps the controls up for the whole drag; show refreshes progress before mDragging
            // freezes it.
            show(0);
            mDragging = true;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser || mPlayer == null) {
                return;
            }
            // Seeks live as the thumb moves, converting per mille to ms in long arithmetic.
            long newPosition = (long) mPlayer.getDuration() * progress / 1000L;
            mPlayer.seekTo((int) newPosition);
            mCurrentTime.setText(stringForTime((int) newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Clearing the flag first lets show() restart progress updates and the hide timer.
            mDragging = false;
            show(DEFAULT_TIMEOUT);
        }
    };
}
