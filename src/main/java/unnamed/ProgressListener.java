/*
 * Callback that receives progress updates as a float value.
 */
package unnamed;

public interface ProgressListener {
    void onProgressChanged(float progress);
}
