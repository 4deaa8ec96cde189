/*
 * Both methods take the window whose screen is asked about.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Window;

import java.util.List;

/**
 * Tells whether the screen of a window has a notch (cutout) and where it is.
 */
public interface NotchInfoProvider {

    boolean hasNotch(Window window);

    List<Rect> getCutoutRects(Window window);
}
