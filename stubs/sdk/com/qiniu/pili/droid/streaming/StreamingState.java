/*
 * Stand-in for the Qiniu streaming SDK's StreamingState (the SDK is not served by a registry).
 */
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, OPEN_CAMERA_FAIL, DISCONNECTED, TORCH_INFO
}
