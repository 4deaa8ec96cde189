/*
 * Stand-in for the Qiniu streaming SDK's StreamingSessionListener (the SDK is not served by a
 * registry).
 */
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

@SuppressWarnings("deprecation")
public interface StreamingSessionListener {
    boolean onRecordAudioFailedHandled(int code);

    boolean onRestartStreamingHandled(int code);

    Camera.Size onPreviewSizeSelected(List<Camera.Size> list);

    int onPreviewFpsSelected(List<int[]> list);
}
