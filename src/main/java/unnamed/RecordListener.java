/*
 * Callbacks for a recording made in sections: readiness and error codes, the start and stop of
 * recording, progress during a section, the section count rising or falling, and completion.
 */
package unnamed;

/**
 * Recording events that ShortVideoManager forwards from the recorder, under the recorder's own
 * callback names.
 */
public interface RecordListener {
    void onReady();

    void onError(int code);

    void onDurationTooShort();

    void onRecordStarted();

    void onSectionRecording(long sectionDurationMs, long videoDurationMs, int sectionCount);

    void onRecordStopped();

    void onSectionIncreased(long incDuration, long totalDuration, int sectionCount);

    void onSectionDecreased(long decDuration, long totalDuration, int sectionCount);

    void onRecordCompleted();
}
