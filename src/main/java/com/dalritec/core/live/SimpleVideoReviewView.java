/*
 * Exposes the view's laid-out width and height through two getters that read getWidth and
 * getHeight on each call.
 */
package com.dalritec.core.live;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * GL surface the recorder draws its camera preview into. Its size is the laid-out size, 0 before
 * the first layout.
 */
public class SimpleVideoReviewView extends GLSurfaceView {

    public SimpleVideoReviewView(Context context) {
        super(context);
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }
}
