/*
 * Turns horizontal drags across the view into position changes for a listener. A down clears the
 * dragging flag and records x. Each move reports the distance since the previous event together
 * with the view width, once a single step has gone past 6 pixels. When the gesture ends while
 * dragging, the listener hears onPositionDragEnded and the event is consumed. Gestures that never
 * became drags go to the base handling, so taps behave normally. The width comes from the latest
 * measure.
 */
package cn.fenvatec.jijiu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalritec.core.ui.BaseViewGroup;

import unnamed.OnVideoPlayPositionTouchChangeListener;

public class VideoPlayPositionTouchView extends BaseViewGroup {
    public OnVideoPlayPositionTouchChangeListener changeListener;
    /**
     * Set by the first large move step and cleared on each down and at gesture end.
     */
    public boolean dragging;
    public int viewWidth;
    public float lastTouchX;

    public VideoPlayPositionTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayPositionTouchView(Context context) {
        super(context);
    }

    public VideoPlayPositionTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInit() {
        // Being clickable makes the base handler accept the down, so the later move and up events
        // arrive here.
        setClickable(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            lastTouchX = event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The distance is measured from the previous event, not from the down point, so the
            // threshold applies per step.
            float moveX = event.getX() - lastTouchX;
            lastTouchX = event.getX();
            // Steps of 4 pixels each never start a drag, but a single 7-pixel step does; after
            // that, every step is reported however small.
            if (Math.abs(moveX) > 6) {
                dragging = true;
            }
            if (null != changeListener && dragging) {
                // Passing the width lets the listener turn a pixel distance into a share of the
                // view.
                changeListener.onPositionDragged(moveX, viewWidth);
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (null != changeListener && dragging) {
                changeListener.onPositionDragEnded();
            }
            // Read before the flag is cleared so the end event is consumed only for a real drag.
            boolean handled = dragging;
            dragging = false;
            if (handled) return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnVideoPlayPositionTouchChangeListener(OnVideoPlayPositionTouchChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
