/*
 * Stand-in for the native audio engine EditSession (a device library that cannot be had here).
 * It keeps the processing parameters it is given and does no audio work.
 */
package unnamed;

public class EditSession {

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
    }
}
