/*
 * Four outcomes of saving: a file path, an error code, cancellation, or a progress percentage.
 */
package unnamed;

/**
 * Result of ShortVideoManager.saveRecord, which joins the recorded sections into one file.
 */
public interface SaveListener {
    void onSaveVideoSuccess(String filePath);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
