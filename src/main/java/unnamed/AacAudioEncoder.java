/*
 * Sets up an AAC-LC encoder for the muxer's audio track. The constructor registers the instance
 * with the muxer, builds a MediaFormat from the muxer's AudioConfig, wraps it in an EncoderCodec
 * and starts that codec, so the encoder is running once construction returns.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public class AacAudioEncoder extends BaseMediaEncoder {
    public AacAudioEncoder(Muxer muxer) {
        super(muxer);
        muxer.addEncoder(this);

        AudioConfig config = muxer.getConfig().getAudioConfig();

        MediaFormat encoding_config = MediaFormat.createAudioFormat("audio/mp4a-latm", config.getSampleRate(), config.getChannelConfig());
        encoding_config.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        encoding_config.setInteger(MediaFormat.KEY_SAMPLE_RATE, config.getSampleRate());
        // This KEY_CHANNEL_COUNT value replaces the count passed to createAudioFormat above.
        encoding_config.setInteger(MediaFormat.KEY_CHANNEL_COUNT, config.getChannelCount());
        encoding_config.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitRate());
        // Caps each input buffer at 16 * 1024 = 16384 bytes.
        encoding_config.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);

        encoder = new EncoderCodec(encoding_config, "audio/mp4a-latm", false);
        getCodec().start();
        frameCount = 0;
    }
}
