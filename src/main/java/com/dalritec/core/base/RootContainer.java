/*
 * A FrameLayout with constructors for creation in code and from XML; children stack in add order,
 * with later ones drawn on top.
 */
package com.dalritec.core.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root view (id root) of every BaseActivity: the toolbar, the content and overlays such as a
 * web page's fullscreen video sit in it.
 */
public class RootContainer extends FrameLayout {
    public RootContainer(Context context) {
        super(context);
    }

    public RootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
