/*
 * Three recorder commands: start, stop and release.
 */
package unnamed;

/**
 * Receives the media-key commands that ShortVideoManager passes on.
 */
public interface RecorderController {
    void start();

    void stop();

    void release();
}
