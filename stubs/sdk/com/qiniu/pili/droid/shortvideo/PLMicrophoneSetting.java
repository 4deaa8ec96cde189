/*
 * Stand-in for the Qiniu short-video SDK's PLMicrophoneSetting (the SDK is not served by a
 * registry). It only keeps the values it is given.
 */
package com.qiniu.pili.droid.shortvideo;

import android.media.AudioFormat;

public class PLMicrophoneSetting {
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int sampleRate = 44100;
    private boolean aecEnabled;
    private boolean nsEnabled;

    public PLMicrophoneSetting setAudioFormat(int format) {
        audioFormat = format;
        return this;
    }

    public PLMicrophoneSetting setChannelConfig(int config) {
        channelConfig = config;
        return this;
    }

    public PLMicrophoneSetting setSampleRate(int rate) {
        sampleRate = rate;
        return this;
    }

    public PLMicrophoneSetting setAECEnabled(boolean enabled) {
        aecEnabled = enabled;
        return this;
    }

    public PLMicrophoneSetting setNSEnabled(boolean enabled) {
        nsEnabled = enabled;
        return this;
    }
}
