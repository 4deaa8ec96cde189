/*
 * Stand-in for the Qiniu short-video SDK's PLAudioEncodeSetting (the SDK is not served by a
 * registry). It only keeps the value it is given.
 */
package com.qiniu.pili.droid.shortvideo;

public class PLAudioEncodeSetting {
    private boolean hwCodecEnabled = true;

    public PLAudioEncodeSetting setHWCodecEnabled(boolean enabled) {
        hwCodecEnabled = enabled;
        return this;
    }
}
