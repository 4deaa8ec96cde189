/*
 * Receives either a loaded bitmap with its details, or the failure.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onSuccess(Bitmap bitmap, MediaResult mediaResult, String md5, String urlSuffix);

    void onFailure(Exception error);
}
