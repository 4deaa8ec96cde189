/*
 * The single instance picks its provider once, by API level, in its constructor, and hasNotch and
 * getNotchRects both delegate to it. From API 28 CutoutProvider reads the window's cutout; below
 * that NotchDetector answers.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

/**
 * Notch checks for the players: from API 28 the platform's DisplayCutout, before it the vendor
 * feature class NotchDetector asks for.
 */
public final class NotchHelper {

    public static final NotchHelper instance = new NotchHelper();

    public final NotchInfoProvider provider;

    private NotchHelper() {
        // Fixed for the life of the process.
        provider = Build.VERSION.SDK_INT >= 28 ? new CutoutProvider() : new NotchDetector();
    }

    public static NotchHelper getInstance() {
        return instance;
    }

    public boolean hasNotch(Window window) {
        return provider.hasNotch(window);
    }

    public List<Rect> getNotchRects(Window window) {
        return provider.getCutoutRects(window);
    }

    /**
     * The cutout the window's insets report; none while the window is not attached yet.
     */
    @TargetApi(28)
    public static class CutoutProvider implements NotchInfoProvider {
        @Override
        public boolean hasNotch(Window window) {
            // true exactly when the insets report at least one bounding rectangle.
            return !getCutoutRects(window).isEmpty();
        }

        @Override
        public List<Rect> getCutoutRects(Window window) {
            List<Rect> rects = new ArrayList<>();
            // A null window gives an empty list. Each call returns a new list the caller may
            // change.
            if (window == null) return rects;
            // getRootWindowInsets is null until the view is attached, so a check made too early
            // finds no notch.
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) rects.addAll(cutout.getBoundingRects());
            return rects;
        }
    }
}
