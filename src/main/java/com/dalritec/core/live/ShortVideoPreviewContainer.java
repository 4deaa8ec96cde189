/*
 * Measures its first child to the largest box of the configured aspect ratio that fits the
 * container, and centers it, leaving the rest of the area empty. onMeasure computes the child's
 * bounds into childBounds, and onLayout applies them, so layout relies on a prior measure pass.
 */
package com.dalritec.core.live;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalritec.core.ui.BaseViewGroup;

public class ShortVideoPreviewContainer extends BaseViewGroup {

    public Rect childBounds;
    public View childView;
    public int containerWidth;
    public int containerHeight;
    /**
     * Width divided by height. setAspectRatio resets zero or negative values to this 16:9 default.
     */
    public float aspectRatio = 16.0f / 9.0f;

    public ShortVideoPreviewContainer(Context context) {
        super(context);
    }

    public ShortVideoPreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortVideoPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInit() {
        super.onInit();
        childBounds = new Rect();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (childView != null) {
            childView.layout(childBounds.left, childBounds.top, childBounds.right, childBounds.bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first child is measured and placed; any further children get no layout.
        childView = getChildCount() > 0 ? getChildAt(0) : null;
        containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        containerHeight = MeasureSpec.getSize(heightMeasureSpec);
        // fit the child into the container at the aspect ratio, centered
        int _w = containerWidth;
        int _h = (int) (_w / aspectRatio);
        // Example: a 1000 by 400 container gives a height of 562, which is too tall. Height
        // becomes 400 and width (int)(400 × 1.7777778) = 711. Left is (1000 − 711) / 2 = 144 and
        // top is 0.
        if (_h > containerHeight) {
            _h = containerHeight;
            _w = (int) (_h * aspectRatio);
        }
        if (childView != null) {
            childView.measure(MeasureSpec.makeMeasureSpec(_w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_h, MeasureSpec.EXACTLY));
        }
        int _l = (containerWidth - _w) / 2;
        int _t = (containerHeight - _h) / 2;
        childBounds.set(_l, _t, _w + _l, _h + _t);
        setMeasuredDimension(containerWidth, containerHeight);
    }

    /**
     * Posting requestLayout defers the remeasure to the view's message queue, so the new ratio
     * applies on that pass.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio <= 0) {
            this.aspectRatio = 16.0f / 9.0f;
        } else {
            this.aspectRatio = aspectRatio;
        }
        post(this::requestLayout);
    }
}
