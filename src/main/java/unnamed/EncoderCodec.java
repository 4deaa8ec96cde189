/*
 * Creates an encoder MediaCodec for a MIME type and configures it for encoding, with no output
 * surface and no crypto.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * An encoder MediaCodec configured with the given format. With surfaceInput the codec takes its
 * frames from an input surface instead of input buffers.
 */
public class EncoderCodec {
    public final MediaCodec codec;
    public Surface inputSurface;

    public EncoderCodec(MediaFormat format, String mimeType, boolean surfaceInput) {
        try {
            codec = MediaCodec.createEncoderByType(mimeType);
        } catch (IOException e) {
            // A missing encoder becomes an unchecked IllegalStateException, so the constructor
            // declares no checked exception.
            throw new IllegalStateException("no encoder for " + mimeType, e);
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        if (surfaceInput) {
            // createInputSurface is allowed only after configure and before start, which is why it
            // is called here.
            inputSurface = codec.createInputSurface();
        }
    }

    public MediaCodec getCodec() {
        return codec;
    }
}
