/*
 * Stand-in for the Qiniu streaming SDK's MediaStreamingManager (the SDK is not served by a
 * registry). It stands for the camera and the encoder: preparing reports PREPARING, then READY, to
 * the state listener. There is no stream server here, so a start is refused: it reports IOERROR to
 * the listener and returns false. The other calls only track the paused and destroyed states.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MediaStreamingManager {
    private StreamingStateChangedListener stateListener;
    private boolean paused;
    private boolean destroyed;

    // No camera draws into the preview view here.
    public MediaStreamingManager(Context context, GLSurfaceView previewView) {
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public boolean prepare(StreamingProfile profile) {
        notifyState(StreamingState.PREPARING);
        notifyState(StreamingState.READY);
        return true;
    }

    // Nothing can be pushed here, so the start is refused.
    public boolean startStreaming() {
        notifyState(StreamingState.IOERROR);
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

    private void notifyState(StreamingState state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state, null);
        }
    }
}
