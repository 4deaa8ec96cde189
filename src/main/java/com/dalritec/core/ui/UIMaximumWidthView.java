/*
 * Caps the width spec FrameLayout measures with at maxWidth; the height spec and the placing of
 * children are left to FrameLayout.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that is never wider than its maximum width (0: no limit), e.g. a dialog's content
 * on a tablet.
 */
public class UIMaximumWidthView extends FrameLayout {

    /**
     * Set it through setMaxWidth so the view is measured again; a direct write waits for the next
     * layout.
     */
    public int maxWidth;

    public UIMaximumWidthView(Context context) {
        super(context);
    }

    public UIMaximumWidthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIMaximumWidthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With maxWidth 600, EXACTLY 1000 becomes EXACTLY 600, while AT_MOST 1000 and UNSPECIFIED
        // become AT_MOST 600. AT_MOST 400 is kept as it is.
        if (maxWidth > 0 && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width > maxWidth)) {
            int mode = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
