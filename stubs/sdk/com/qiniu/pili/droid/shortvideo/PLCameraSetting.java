/*
 * Stand-in for the Qiniu short-video SDK's PLCameraSetting (the SDK is not served by a registry).
 * It only keeps the values it is given.
 */
package com.qiniu.pili.droid.shortvideo;

public class PLCameraSetting {
    /**
     * Only the constants the app uses; the SDK also has CAMERA_FACING_BACK, RATIO_4_3 and other
     * preview levels.
     */
    public enum CAMERA_FACING_ID {CAMERA_FACING_FRONT}

    public enum CAMERA_PREVIEW_SIZE_RATIO {RATIO_16_9}

    public enum CAMERA_PREVIEW_SIZE_LEVEL {PREVIEW_SIZE_LEVEL_720P}

    private CAMERA_FACING_ID cameraId;
    private CAMERA_PREVIEW_SIZE_RATIO previewSizeRatio;
    private CAMERA_PREVIEW_SIZE_LEVEL previewSizeLevel;

    public PLCameraSetting setCameraId(CAMERA_FACING_ID id) {
        cameraId = id;
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeRatio(CAMERA_PREVIEW_SIZE_RATIO ratio) {
        previewSizeRatio = ratio;
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeLevel(CAMERA_PREVIEW_SIZE_LEVEL level) {
        previewSizeLevel = level;
        return this;
    }
}
