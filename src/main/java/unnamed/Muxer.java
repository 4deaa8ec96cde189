/*
 * Holds the MuxerConfig and the encoders added to it. Nothing here starts or runs them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the track encoders of one output file, with the settings they are built from.
 */
public class Muxer {
    public final MuxerConfig config;
    /**
     * Kept in the order they are added; the same encoder may be added twice.
     */
    public final List<BaseMediaEncoder> encoders = new ArrayList<>();

    public Muxer(MuxerConfig config) {
        this.config = config;
    }

    public void addEncoder(BaseMediaEncoder encoder) {
        encoders.add(encoder);
    }

    public MuxerConfig getConfig() {
        return config;
    }
}
