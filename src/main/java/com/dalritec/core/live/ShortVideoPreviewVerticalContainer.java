/*
 * Fits and centers its first child the same way as the landscape container, but with a portrait
 * ratio: the child gets the largest 9:16 (or configured) box that fits. onMeasure fills
 * childBounds and onLayout applies them, so layout needs a measure pass first.
 */
package com.dalritec.core.live;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalritec.core.ui.BaseViewGroup;

public class ShortVideoPreviewVerticalContainer extends BaseViewGroup {

    public View childView;
    public Rect childBounds;
    public int containerWidth;
    public int containerHeight;
    /**
     * Width over height, 0.5625. setAspectRatio falls back to it for zero or negative input.
     */
    public float aspectRatio = 9.0f / 16.0f;

    public ShortVideoPreviewVerticalContainer(Context context) {
        super(context);
    }

    public ShortVideoPreviewVerticalContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortVideoPreviewVerticalContainer(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Any children after the first are ignored.
        childView = getChildCount() > 0 ? getChildAt(0) : null;
        containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        containerHeight = MeasureSpec.getSize(heightMeasureSpec);
        // fit the child into the container at the aspect ratio, centered
        int _w = containerWidth;
        int _h = (int) (_w / aspectRatio);
        // Example: a 1080 by 1600 container gives a height of 1080 / 0.5625 = 1920, which is too
        // tall. Height becomes 1600 and width 1600 × 0.5625 = 900. Left is (1080 − 900) / 2 = 90
        // and top is 0. A 1080 by 1920 container is filled exactly.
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
     * The new ratio applies on the layout pass posted here, not immediately.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio <= 0) {
            this.aspectRatio = 9.0f / 16.0f;
        } else {
            this.aspectRatio = aspectRatio;
        }
        post(this::requestLayout);
    }
}
