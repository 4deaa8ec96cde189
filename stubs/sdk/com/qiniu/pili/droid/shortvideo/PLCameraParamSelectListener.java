/*
 * Stand-in for the Qiniu short-video SDK's PLCameraParamSelectListener (the SDK is not served by a
 * registry). A null or empty answer keeps the configured value.
 */
package com.qiniu.pili.droid.shortvideo;

import android.hardware.Camera;

import java.util.List;

@SuppressWarnings("deprecation")
public interface PLCameraParamSelectListener {
    Camera.Size onPreviewSizeSelected(List<Camera.Size> previewSizes);

    int[] onPreviewFpsSelected(List<int[]> fpsRanges);

    String onFocusModeSelected(List<String> focusModes);
}
