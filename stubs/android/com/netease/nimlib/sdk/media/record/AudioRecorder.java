// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to a file in the cache dir through MediaRecorder. On reaching the
 * maximum length the recording stops and is kept: the next completeRecord(false) still delivers
 * it, completeRecord(true) discards it.
 */
public class AudioRecorder {

    private final Context mContext;
    private final RecordType mType;
    private final int mMaxDuration;
    private final IAudioRecordCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    private long mLength;

    /**
     * @param maxDuration seconds
     */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        mContext = context.getApplicationContext();
        mType = recordType;
        mMaxDuration = maxDuration;
        mCallback = callback;
    }

    public void startRecord() {
        if (mRecorder != null) {
            return;
        }
        if (mFile != null) {
            // a clip kept at max length that was never completed
            mFile.delete();
        }
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onRecordReady();
            }
        });
        File dir = new File(mContext.getCacheDir(), "nim_audio");
        dir.mkdirs();
        mFile = new File(dir, "record_" + System.currentTimeMillis() + (mType == RecordType.AAC ? ".aac" : ".amr"));
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (mType == RecordType.AAC) {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.setMaxDuration(mMaxDuration * 1000);
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mr == mRecorder) {
                        if (stop()) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onRecordReachedMaxTime(mMaxDuration);
                                }
                            });
                        }
                    }
                }
            });
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
            fail();
            return;
        }
        final File file = mFile;
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onRecordStart(file, mType);
            }
        });
    }

    /**
     * Ends the recording (or the clip kept at max length): cancel discards it.
     */
    public void completeRecord(boolean cancel) {
        if (mRecorder != null && !stop()) {
            return;
        }
        if (mFile == null) {
            return;
        }
        final File file = mFile;
        final long length = mLength;
        mFile = null;
        if (cancel) {
            file.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordCancel();
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onRecordSuccess(file, length, mType);
                }
            });
        }
    }

    /**
     * Stops the MediaRecorder; false (and onRecordFail) when nothing usable was recorded.
     */
    private boolean stop() {
        mLength = SystemClock.elapsedRealtime() - mStartTime;
        try {
            mRecorder.stop();
            return true;
        } catch (RuntimeException e) {
            fail();
            return false;
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void fail() {
        if (mFile != null) {
            mFile.delete();
            mFile = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onRecordFail();
            }
        });
    }

    private void post(Runnable r) {
        mHandler.post(r);
    }
}
