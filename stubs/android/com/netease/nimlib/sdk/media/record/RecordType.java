// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC, AMR
}
