package unnamed;

/**
 * Result handed to BitmapCallback.onSuccess together with the bitmap.
 */
public class MediaResult {
}
