/*
 * Lays out a content view and a drawer side by side and slides the drawer in from the right by
 * narrowing the content. The first child is the content and the second is the drawer. scrollOffset
 * is how many pixels of drawer are visible: the content gets the container width minus that
 * offset, and the drawer sits right after it. open and close start a Scroller toward the drawer
 * width or zero. After that, each layout advances the scroller and posts another layout until it
 * finishes. Each measure reads the scroller's current x as the offset. When the scroller finishes,
 * a posted task stores its final x as the resting offset and drops it.
 */
package cn.fenvatec.jijiu.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dalritec.core.ui.BaseViewGroup;

public class VideoDetailBottomContainer extends BaseViewGroup {
    /**
     * Child rectangles computed in onMeasure and applied in onLayout.
     */
    public Rect contentRect = new Rect();
    public Rect drawerRect = new Rect();

    public View contentView;
    public View drawerView;
    /**
     * Resting offset, used whenever no scroller is running.
     */
    public int targetScrollOffset;
    public boolean opened;
    public Scroller scroller;
    /**
     * Offset in effect for the current measure, and the starting point for the next open or close.
     */
    public int scrollOffset;

    public VideoDetailBottomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDetailBottomContainer(Context context) {
        super(context);
    }

    public VideoDetailBottomContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        if (getChildCount() > 1) {
            drawerView = getChildAt(1);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        int containerHeight = MeasureSpec.getSize(heightMeasureSpec);

        // While an animation runs, the offset follows the scroller's current x.
        scrollOffset = scroller == null ? scrollOffset : scroller.getCurrX();
        if (scroller == null || scroller.isFinished()) {
            scrollOffset = targetScrollOffset;
        }

        if (null != drawerView) {
            // The drawer may be at most as wide as the container and fills its full height; its
            // measured width sets how far open goes.
            int drawerWidthMeasureSpec = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.AT_MOST);
            int drawerHeightMeasureSpec = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY);
            drawerView.measure(drawerWidthMeasureSpec, drawerHeightMeasureSpec);
            drawerRect.set(0, 0, drawerView.getMeasuredWidth(), drawerView.getMeasuredHeight());
        }

        if (null != contentView) {
            // the content shrinks by the current offset so the drawer slides in on the right
            int contentWidth = containerWidth - (isInEditMode() ? drawerRect.width() : scrollOffset);
            int contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
            int contentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY);
            contentView.measure(contentWidthMeasureSpec, contentHeightMeasureSpec);
            contentRect.set(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }

        // The drawer starts at the content's right edge; with the content at 930, it spans 930 to
        // 1230, so 150 pixels show.
        drawerRect.offsetTo(contentRect.right, 0);

        setMeasuredDimension(containerWidth, containerHeight);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (null != contentView) {
            contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        }
        if (null != drawerView) {
            drawerView.layout(drawerRect.left, drawerRect.top, drawerRect.right, drawerRect.bottom);
        }

        if (null != scroller && !scroller.isFinished()) {
            // Advances the animation so the next measure reads a new current x.
            scroller.computeScrollOffset();
        }

        if (scroller != null && !scroller.isFinished()) {
            // Re-requesting layout while running drives the animation one step per pass.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }

        // On finish, the final x becomes the resting offset and the scroller is dropped. A task
        // whose scroller was already dropped or replaced by a newer animation does nothing.
        if (scroller != null && scroller.isFinished()) {
            final Scroller finished = scroller;
            post(new Runnable() {
                @Override
                public void run() {
                    if (scroller != finished) return;
                    targetScrollOffset = finished.getFinalX();
                    requestLayout();
                    scroller = null;
                }
            });
        }
    }

    /**
     * Does nothing before the drawer has been measured with a positive width, or when already
     * open.
     */
    public void open() {
        if (opened) {
            return;
        }
        if (drawerRect.width() <= 0) {
            return;
        }

        if (scroller != null) {
            // An animation still running is stopped so the new one starts from the present offset.
            scroller.forceFinished(true);
        }

        scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        // Animates from the current offset to the full drawer width over 200 ms; starting at 0
        // with a 300-wide drawer, it moves by 300.
        scroller.startScroll(scrollOffset, 0, drawerRect.width() - scrollOffset, 0, 200);

        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                // The flag changes only when this posted task runs, so a close() issued before
                // then returns early.
                opened = true;
            }
        });
    }

    public void close() {
        if (!opened) {
            return;
        }
        if (drawerRect.width() <= 0) {
            return;
        }

        if (scroller != null) {
            scroller.forceFinished(true);
        }

        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        // Animates back to zero from wherever the offset is, over 200 ms.
        scroller.startScroll(scrollOffset, 0, -scrollOffset, 0, 200);

        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                opened = false;
            }
        });
    }
}
