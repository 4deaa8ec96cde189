/*
 * Stand-in for the Qiniu short-video SDK's PLShortVideoRecorder (the SDK is not served by a
 * registry). There is no camera, microphone or encoder behind it: prepare keeps the settings and
 * reports onReady on the main thread, as the SDK does once the devices are open; no section is
 * ever recorded, so concatSections reports a failure.
 */
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class PLShortVideoRecorder {
    private PLRecordStateListener recordStateListener;
    private PLVideoFilterListener videoFilterListener;
    private PLAudioFrameListener audioFrameListener;
    private PLFocusListener focusListener;
    private PLCameraParamSelectListener cameraParamSelectListener;
    private double recordSpeed = 1.0;
    private boolean mirrorForPreview;
    private boolean mirrorForEncode;

    private GLSurfaceView preview;
    private PLCameraSetting cameraSetting;
    private PLMicrophoneSetting microphoneSetting;
    private PLVideoEncodeSetting videoEncodeSetting;
    private PLAudioEncodeSetting audioEncodeSetting;
    private PLFaceBeautySetting faceBeautySetting;
    private PLRecordSetting recordSetting;

    private boolean prepared;
    private boolean paused = true;
    private boolean destroyed;

    public void setRecordStateListener(PLRecordStateListener listener) {
        recordStateListener = listener;
    }

    public void setRecordSpeed(double speed) {
        recordSpeed = speed;
    }

    public void setVideoFilterListener(PLVideoFilterListener listener) {
        videoFilterListener = listener;
    }

    public void setAudioFrameListener(PLAudioFrameListener listener) {
        audioFrameListener = listener;
    }

    public void setMirrorForPreview(boolean mirror) {
        mirrorForPreview = mirror;
    }

    public void setMirrorForEncode(boolean mirror) {
        mirrorForEncode = mirror;
    }

    public void setFocusListener(PLFocusListener listener) {
        focusListener = listener;
    }

    public void setCameraParamSelectListener(PLCameraParamSelectListener listener) {
        cameraParamSelectListener = listener;
    }

    public void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                        PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                        PLFaceBeautySetting faceBeautySetting, PLRecordSetting recordSetting) {
        this.preview = preview;
        this.cameraSetting = cameraSetting;
        this.microphoneSetting = microphoneSetting;
        this.videoEncodeSetting = videoEncodeSetting;
        this.audioEncodeSetting = audioEncodeSetting;
        this.faceBeautySetting = faceBeautySetting;
        this.recordSetting = recordSetting;
        prepared = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && recordStateListener != null) {
                    recordStateListener.onReady();
                }
            }
        });
    }

    /**
     * The SDK joins the sections asynchronously and reports progress. Here the failure is reported
     * at once, on the caller's thread, before this method returns.
     */
    public void concatSections(PLVideoSaveListener listener) {
        if (listener != null) {
            // -1: there is no recorded section to join
            listener.onSaveVideoFailed(-1);
        }
    }

    /**
     * Only sets a flag here; the SDK's pause also stops the camera preview and audio capture.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Only clears the flag, and only after prepare and before destroy. The SDK's resume opens the
     * camera and microphone and starts the preview.
     */
    public void resume() {
        if (prepared && !destroyed) {
            paused = false;
        }
    }

    public void destroy() {
        destroyed = true;
        paused = true;
        recordStateListener = null;
        videoFilterListener = null;
        audioFrameListener = null;
        focusListener = null;
        cameraParamSelectListener = null;
    }
}
