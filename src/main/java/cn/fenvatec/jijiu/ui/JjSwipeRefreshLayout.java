/*
 * Lets a pull-to-refresh layout give way to horizontal drags in its children. On each down it
 * records the start point and clears the flag. While the finger moves, a drag that passes the
 * touch slop and runs more sideways than vertically sets the flag. From then until up or cancel it
 * refuses to intercept, so the child keeps the gesture. Otherwise the decision falls to
 * SwipeRefreshLayout.
 */
package cn.fenvatec.jijiu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class JjSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Scaled touch slop from the device configuration; horizontal movement must exceed it before
     * the gesture counts as sideways.
     */
    public final int touchSlop;
    public boolean intercepting;
    public float downX;
    public float downY;

    public JjSwipeRefreshLayout(Context context) {
        super(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public JjSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // down
                downX = ev.getX();
                downY = ev.getY();
                intercepting = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // move: horizontal drags are left to the children
                if (intercepting) return false;
                float moveX = ev.getX();
                float moveY = ev.getY();
                float ax = Math.abs(moveX - downX);
                float ay = Math.abs(moveY - downY);
                // With a slop of 8, a move of 20 sideways and 5 down is horizontal and left to the
                // child, while 20 sideways and 30 down passes to the refresh layout.
                if (ax > touchSlop && ax > ay) {
                    intercepting = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // up cancel
                intercepting = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
