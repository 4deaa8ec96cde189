/*
 * Reports whether the screen has a cutout by calling the platform class android.util.FtFeature
 * through reflection, and answers false when that class or method is not there. getCutoutRects
 * supplies one fixed-size rectangle, centred at the top edge, rather than measuring the device.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NotchDetector implements NotchInfoProvider {
    @Override
    public boolean hasNotch(Window window) {
        if(window == null) {
            return false;
        }
        // The class is loaded through the window context's class loader; when it is not there,
        // ClassNotFoundException is logged and false is returned.
        ClassLoader cl = window.getContext().getClassLoader();
        try {
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is called as a static method, so the receiver argument is ignored;
            // either feature id reporting true counts as a cutout.
            boolean firstFeature = (Boolean) get.invoke(ftFeature, 32);
            boolean secondFeature = (Boolean) get.invoke(ftFeature, 8);
            return firstFeature || secondFeature;
        } catch (ClassNotFoundException e) {
            logError(e);
            return false;
        } catch (NoSuchMethodException e) {
            logError(e);
            return false;
        } catch (IllegalAccessException e) {
            logError(e);
            return false;
        } catch (InvocationTargetException e) {
            logError(e);
            return false;
        }
    }

    @Override
    public List<Rect> getCutoutRects(Window window) {
        // A list is always returned; it is empty only for a null window.
        List<Rect> ret = new ArrayList<>();
        if(window == null) {
            return ret;
        }
        Rect rect = new Rect();
        Resources res = window.getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // 100 by 27 dp converted to pixels and truncated; at density 3 on a 1080-pixel width this
        // gives 300 by 81, left (1080-300)/2 = 390, right 690.
        int notchWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 100, dm);
        int notchHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)27, dm);
        int screenWidth = dm.widthPixels;
        rect.left = (screenWidth - notchWidth) / 2;
        rect.right = rect.left + notchWidth;
        rect.top = 0;
        rect.bottom = notchHeight;
        ret.add(rect);
        return ret;
    }

    public final void logError(Exception e) {
        // Only logs; every caller then returns false itself.
        Log.e("BangScreenTools", e.toString());
    }
}
