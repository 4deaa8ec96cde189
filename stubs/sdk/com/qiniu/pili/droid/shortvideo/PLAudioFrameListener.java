/*
 * Stand-in for the Qiniu short-video SDK's PLAudioFrameListener (the SDK is not served by a
 * registry): raw microphone frames before they are encoded.
 */
package com.qiniu.pili.droid.shortvideo;

public interface PLAudioFrameListener {
    void onAudioFrameAvailable(byte[] data, long timestampNs);

    void onAudioRecordFailed(int errorCode);
}
