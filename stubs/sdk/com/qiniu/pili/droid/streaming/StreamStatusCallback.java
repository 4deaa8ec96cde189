/*
 * Stand-in for the Qiniu streaming SDK's StreamStatusCallback (the SDK is not served by a
 * registry).
 */
package com.qiniu.pili.droid.streaming;

public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus);
}
