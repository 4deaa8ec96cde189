/*
 * Stand-in for the Qiniu short-video SDK's PLFaceBeautySetting (the SDK is not served by a
 * registry). It only keeps the values it is given.
 */
package com.qiniu.pili.droid.shortvideo;

public class PLFaceBeautySetting {
    private float beautyLevel;
    private float whiten;
    private float redden;
    private boolean enabled = true;

    public PLFaceBeautySetting(float beautyLevel, float whiten, float redden) {
        this.beautyLevel = beautyLevel;
        this.whiten = whiten;
        this.redden = redden;
    }

    public PLFaceBeautySetting setEnable(boolean enable) {
        enabled = enable;
        return this;
    }
}
