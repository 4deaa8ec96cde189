/*
 * Stand-in for the native audio engine EditSession (a device library that cannot be had here).
 * It keeps the processing parameters it is given and does no audio work.
 */
package unnamed;

import android.media.AudioManager;

import com.dalritec.core.base.BaseApplication;

public class EditSession {
    private static final EditSession instance = new EditSession();

    private BaseApplication application;
    private String bgmPath;
    private int channels;
    private ProcessingParams params;
    private int sampleRate;
    private int channelCount;
    private boolean running;

    public static EditSession getInstance() {
        return instance;
    }

    public void init(BaseApplication application, String bgmPath, int channels, ProcessingParams params) {
        this.application = application;
        this.bgmPath = bgmPath;
        this.channels = channels;
        this.params = params;
        running = true;
    }

    public void configureAudio(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    // No audio work here: the frame is left as it came in.
    public void processAudio(byte[] data, int length) {
    }

    public void stop() {
        running = false;
    }

    public void release() {
        running = false;
        application = null;
        bgmPath = null;
        params = null;
    }

    public static class ProcessingParams {
        public final int[] levels;
        public final boolean enabled;
        public final int mode;
        public final boolean checkBluetoothSco;
        public final float normalVolumeFactor;
        public final float volumeFactor;
        public final float maxVolumeDb;
        public final boolean processing;
        public final boolean noiseSuppression;
        public final int nsMode;
        public final String ffmpegParams;

        public ProcessingParams(int level0, int level1, int level2, boolean enabled, int mode,
                                boolean checkBluetoothSco, float normalVolumeFactor, float volumeFactor,
                                float maxVolumeDb, boolean processing, boolean noiseSuppression,
                                int nsMode, String ffmpegParams) {
            this.levels = new int[]{level0, level1, level2};
            this.enabled = enabled;
            this.mode = mode;
            this.checkBluetoothSco = checkBluetoothSco;
            this.normalVolumeFactor = normalVolumeFactor;
            this.volumeFactor = volumeFactor;
            this.maxVolumeDb = maxVolumeDb;
            this.processing = processing;
            this.noiseSuppression = noiseSuppression;
            this.nsMode = nsMode;
            this.ffmpegParams = ffmpegParams;
        }

        // No argument is a channel count. mode 3 is AudioManager.MODE_IN_COMMUNICATION, where the
        // voice is processed on one channel (the recorder's microphone is set to mono to match).
        public int getChannelCount() {
            return mode == AudioManager.MODE_IN_COMMUNICATION ? 1 : 2;
        }
    }
}
