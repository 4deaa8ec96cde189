/*
 * A GLSurfaceView meant to be inflated from XML: it has only the constructor the layout inflater
 * uses.
 */
package com.dalritec.core.live;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GL surface for the camera preview of the streaming screen (R.id.streaming_view).
 */
public class StreamingPreviewView extends GLSurfaceView {

    public StreamingPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
