/*
 * Stand-in for the Qiniu short-video SDK's PLVideoEncodeSetting (the SDK is not served by a
 * registry). It only keeps the values it is given.
 */
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLVideoEncodeSetting {
    /**
     * Only the level the app uses; the SDK defines a full range of encoding size levels.
     */
    public enum VIDEO_ENCODING_SIZE_LEVEL {VIDEO_ENCODING_SIZE_LEVEL_720P_3}

    private VIDEO_ENCODING_SIZE_LEVEL encodingSizeLevel;
    private int encodingBitrate;
    private int encodingFps;
    private boolean constFrameRateEnabled;
    private boolean hwCodecEnabled = true;

    public PLVideoEncodeSetting(Context context) {
    }

    public PLVideoEncodeSetting setEncodingSizeLevel(VIDEO_ENCODING_SIZE_LEVEL level) {
        encodingSizeLevel = level;
        return this;
    }

    public PLVideoEncodeSetting setEncodingBitrate(int bitrate) {
        encodingBitrate = bitrate;
        return this;
    }

    public PLVideoEncodeSetting setEncodingFps(int fps) {
        encodingFps = fps;
        return this;
    }

    public PLVideoEncodeSetting setConstFrameRateEnabled(boolean enabled) {
        constFrameRateEnabled = enabled;
        return this;
    }

    public boolean IsConstFrameRateEnabled() {
        return constFrameRateEnabled;
    }

    public PLVideoEncodeSetting setHWCodecEnabled(boolean enabled) {
        hwCodecEnabled = enabled;
        return this;
    }
}
