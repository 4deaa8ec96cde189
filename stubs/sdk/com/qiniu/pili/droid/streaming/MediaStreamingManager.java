/*
 * Stand-in for the Qiniu streaming SDK's MediaStreamingManager (the SDK is not served by a
 * registry). There is no camera, encoder or RTMP connection here: streaming never starts, and the
 * other calls only track the paused and destroyed states.
 */
package com.qiniu.pili.droid.streaming;

public class MediaStreamingManager {
    private boolean paused;
    private boolean destroyed;

    // Nothing can be pushed here, so the start is refused.
    public boolean startStreaming() {
        return false;
    }

    public void pause() {
        paused = true;
    }

    public boolean resume() {
        if (destroyed) return false;
        paused = false;
        return true;
    }

    public void destroy() {
        destroyed = true;
        paused = true;
    }
}
