/*
 * Holds the four audio track settings in public final fields set once by the constructor, so a
 * config cannot change after it is built; each getter only returns its field, and nothing checks
 * the values given.
 */
package unnamed;

/**
 * Audio track settings: sample rate in Hz, AudioFormat channel mask, channel count and bit rate in
 * bits per second.
 */
public class AudioConfig {
    public final int sampleRate;
    public final int channelConfig;
    public final int channelCount;
    public final int bitRate;

    public AudioConfig(int sampleRate, int channelConfig, int channelCount, int bitRate) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.channelCount = channelCount;
        this.bitRate = bitRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getBitRate() {
        return bitRate;
    }
}
