/*
 * Holds the AudioConfig of one output in a final field.
 */
package unnamed;

/**
 * Settings of one Muxer output.
 */
public class MuxerConfig {
    public final AudioConfig audioConfig;

    public MuxerConfig(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    public AudioConfig getAudioConfig() {
        return audioConfig;
    }
}
