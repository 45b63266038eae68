// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.media.record;

import java.io.File;

/**
 * Recorder events, called on the main thread.
 */
public interface IAudioRecordCallback {

    void onRecordReady();

    void onRecordStart(File audioFile, RecordType recordType);

    void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

    void onRecordFail();

    void onRecordCancel();

    void onRecordReachedMaxTime(int maxTime);
}
