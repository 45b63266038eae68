// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays one audio file through MediaPlayer.
 */
public class AudioPlayer {

    private final String mPath;
    private final OnPlayListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null) {
                mListener.onPlaying(mPlayer.getCurrentPosition());
                mHandler.postDelayed(this, 500);
            }
        }
    };

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        mPath = path;
        mListener = listener;
    }

    /**
     * True from start() until completion, error or stop().
     */
    public boolean isPlaying() {
        return mPlayer != null;
    }

    /**
     * @param audioStreamType an AudioManager.STREAM_* value
     */
    public void start(int audioStreamType) {
        release();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        try {
            player.setAudioStreamType(audioStreamType);
            player.setDataSource(mPath);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mPlayer) {
                        return;
                    }
                    mListener.onPrepared();
                    mp.start();
                    mHandler.post(mProgress);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp == mPlayer) {
                        release();
                        mListener.onCompletion();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == mPlayer) {
                        release();
                        mListener.onError("MediaPlayer error " + what + "/" + extra);
                    }
                    return true;
                }
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            release();
            final String error = String.valueOf(e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(error);
                }
            });
        }
    }

    public void stop() {
        if (mPlayer != null) {
            release();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onInterrupt();
                }
            });
        }
    }

    private void release() {
        mHandler.removeCallbacks(mProgress);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
