/*
 * Reports its own measured size to one listener after each measure pass. onSizeInitialized fires
 * whenever the previously stored size is zero by zero, which is so on the first pass after a
 * listener is set. onSizeChanged then fires on every pass, even when the size has not changed. The
 * stored size is updated only while a listener is present.
 */
package cn.fenvatec.jijiu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeAutoChangeContainer extends LinearLayout {
    /**
     * Single listener; setting a new one replaces the old.
     */
    public OnSizeChangeListener sizeChangeListener;
    public int previousWidth;
    public int previousHeight;

    public interface OnSizeChangeListener {
        void onSizeChanged(SizeAutoChangeContainer layout, int measuredWidth, int measuredHeight);

        void onSizeInitialized(SizeAutoChangeContainer layout, int measuredWidth, int measuredHeight);
    }

    public SizeAutoChangeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeAutoChangeContainer(Context context) {
        super(context);
    }

    public SizeAutoChangeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != sizeChangeListener) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();

            // Also fires again after any pass that measured zero by zero, since the stored values
            // then return to zero.
            if (previousWidth == 0 && previousHeight == 0) {
                sizeChangeListener.onSizeInitialized(this, measuredWidth, measuredHeight);
            }

            sizeChangeListener.onSizeChanged(this, measuredWidth, measuredHeight);

            // Stored after the callbacks, so during the callbacks these fields still hold the
            // previous pass's size.
            previousWidth = measuredWidth;
            previousHeight = measuredHeight;
        }
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        sizeChangeListener = listener;
    }
}
