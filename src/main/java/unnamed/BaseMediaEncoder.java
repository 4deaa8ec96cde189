/*
 * Ties a track encoder to its Muxer and counts its frames; getCodec needs a subclass to have set
 * encoder first.
 */
package unnamed;

import android.media.MediaCodec;

/**
 * One track encoder of a Muxer. Subclasses create the codec in their constructor.
 */
public abstract class BaseMediaEncoder {
    public final Muxer muxer;
    public EncoderCodec encoder;
    public int frameCount;

    public BaseMediaEncoder(Muxer muxer) {
        this.muxer = muxer;
    }

    public MediaCodec getCodec() {
        return encoder.getCodec();
    }
}
