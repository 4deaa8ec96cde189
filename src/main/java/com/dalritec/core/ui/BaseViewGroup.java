/*
 * Custom layouts build on this ViewGroup: every constructor ends in onInit, and unless a subclass
 * overrides onLayout, each visible child is placed at the top-left padding corner in the size its
 * measure pass gave it.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup whose three constructors all end in onInit(), the one place subclasses set themselves
 * up.
 */
public abstract class BaseViewGroup extends ViewGroup {

    public BaseViewGroup(Context context) {
        super(context);
        onInit();
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit();
    }

    /**
     * Runs inside this class's constructor, before the subclass's constructor body and field
     * initializers, so subclass fields still hold their defaults here.
     */
    public void onInit() {
    }

    /**
     * Default layout: every child at the top-left padding corner, in its measured size.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Measured sizes come from the subclass's onMeasure; View's default onMeasure does not
            // measure children, so without one each child is laid out 0 by 0.
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }
}
