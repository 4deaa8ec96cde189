/*
 * Stand-in for the Qiniu streaming SDK's AudioSourceCallback (the SDK is not served by a
 * registry).
 */
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {
    void onAudioSourceAvailable(ByteBuffer srcBuffer, int size, long tsInNanoTime, boolean isEof);
}
