/*
 * Stand-in for the Qiniu streaming SDK's StreamingStateChangedListener (the SDK is not served by a
 * registry).
 */
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
