/*
 * Drives paging for a list. A downward scroll that brings the last adapter row into view sets
 * loading and calls the listener once, and the caller ends that state with completeLoad,
 * setLoadAlled, resetLoadMore or stopRefresh. Every state setter goes through updateIndicator,
 * which invalidates the item decorations. IndicatorDecoration then measures the one inflated
 * loadMoreView with the current text and reserves its height under the last row or above row 0.
 * The view is never added as a child; it is only measured and drawn onto the canvas.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dalritec.core.R;

/**
 * RecyclerView with a load-more footer. Scrolling the last row into view asks the listener for the
 * next page; the footer under the last row tells whether more can be loaded, a page is loading or
 * everything is loaded. While a refresh runs the same indicator shows above the first row.
 * The footer is drawn by an item decoration, so getAdapter() stays the caller's adapter and no
 * position moves. A vertical LinearLayoutManager is used unless the layout names another.
 */
public class UIRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public OnLoadMoreListener onLoadMoreListener;
    public View loadMoreView;
    /**
     * False until setLoadMoreable(true): no footer shows, and checkLoadMore returns before asking.
     */
    public boolean loadMoreable;
    /**
     * Set by a load-more request or by showLoading, and cleared by completeLoad, setLoadAlled,
     * resetLoadMore or stopRefresh; while it is set, no further request is made.
     */
    public boolean loading;
    public boolean loadAlled;
    /**
     * While true, the footer is hidden and load-more requests are held back; row 0 gets the
     * refresh indicator instead.
     */
    public boolean refreshing;

    public UIRecyclerView(Context context) {
        super(context);
        init();
    }

    public UIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // RecyclerView's own constructor has already applied a layoutManager attribute from the
        // layout, so only a missing one is replaced.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
        // Inflated here so the decoration always has a view to measure; measureIndicator looks up
        // loadmore_text and loadmore_progress in it and skips either one when it is absent.
        setLoadMoreView(R.layout.view_list_loadmore);
        // A changed row keeps its holder: callers keep state in their holders (a row's web page).
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        addItemDecoration(new IndicatorDecoration());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only scrolling toward the end checks. RecyclerView also reports dx = dy = 0
                // after a layout, which this ignores, so a list too short to scroll asks only when
                // checkLoadMore is called directly.
                if (dy > 0) checkLoadMore();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadMoreView(int layoutId) {
        // Inflated against this list without being attached, so it carries RecyclerView layout
        // params whose height measureIndicator reads.
        loadMoreView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        updateIndicator();
    }

    /**
     * Off: no footer and no load-more requests (e.g. while the list is empty).
     */
    public void setLoadMoreable(boolean loadMoreable) {
        this.loadMoreable = loadMoreable;
        updateIndicator();
    }

    /**
     * Everything is loaded: the footer says so and no more pages are asked for until resetLoadMore.
     */
    public void setLoadAlled() {
        loadAlled = true;
        loading = false;
        updateIndicator();
    }

    /**
     * A new first page: more pages may come again.
     */
    public void resetLoadMore() {
        loadAlled = false;
        loading = false;
        updateIndicator();
    }

    /**
     * The page asked for has arrived (or failed): the next one may be asked for.
     */
    public void completeLoad() {
        loading = false;
        updateIndicator();
    }

    /**
     * Shows the loading footer until completeLoad, without asking the listener.
     */
    public void showLoading() {
        loading = true;
        updateIndicator();
    }

    public void startRefresh() {
        refreshing = true;
        updateIndicator();
    }

    /**
     * Ends the refresh and any page load in progress.
     */
    public void stopRefresh() {
        refreshing = false;
        loading = false;
        updateIndicator();
    }

    /**
     * May be called from any thread: the scroll runs on the view's thread.
     */
    public void scrollToPositionWithOffset(final int position, final int offset) {
        // post runs the scroll on the view's thread after work already queued, so it can follow an
        // adapter update. A non-linear layout manager falls back to scrollToPosition and ignores
        // the offset.
        post(new Runnable() {
            @Override
            public void run() {
                LayoutManager layoutManager = getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
                } else {
                    scrollToPosition(position);
                }
            }
        });
    }

    public void checkLoadMore() {
        // Each blocking state returns first: a request in flight, everything loaded, a refresh
        // running, or no listener.
        if (!loadMoreable || loading || loadAlled || refreshing || onLoadMoreListener == null) return;
        Adapter<?> adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and passes this check; other layout
        // managers never trigger load-more.
        if (adapter == null || adapter.getItemCount() == 0 || !(layoutManager instanceof LinearLayoutManager)) return;
        // With 20 rows, the request goes out only once row 19 is visible; a last visible position
        // of 18 returns here.
        if (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() < adapter.getItemCount() - 1) return;
        // loading is set before the listener runs, so scroll events or a nested checkLoadMore
        // during onLoadMore stop at the guard. If the caller never clears it, no page is asked for
        // again.
        loading = true;
        updateIndicator();
        onLoadMoreListener.onLoadMore();
    }

    public boolean isFooterShown() {
        // loading shows the footer even while loadMoreable is off, so showLoading works on its
        // own; a refresh hides the footer either way.
        return !refreshing && (loadMoreable || loading);
    }

    public void updateIndicator() {
        // invalidateItemDecorations throws while RecyclerView is computing a layout, so an update
        // arriving then is posted to run after that pass.
        if (isComputingLayout()) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateIndicator();
                }
            });
            return;
        }
        // Marks every item's offsets dirty and requests a layout, so getItemOffsets runs again and
        // the reserved space follows the new text and height.
        invalidateItemDecorations();
    }

    /**
     * Lays the indicator out for the list's width with the text of the current state and returns
     * its height.
     */
    public int measureIndicator(boolean header) {
        if (loadMoreView == null) return 0;
        TextView text = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        if (text != null) {
            // Precedence is header, then loading, then everything loaded, else idle, so loading
            // wins if showLoading runs after setLoadAlled.
            text.setText(header ? R.string.list_refreshing : loading ? R.string.list_loadmore_loading
                    : loadAlled ? R.string.list_loadmore_all : R.string.list_loadmore_idle);
        }
        View progress = loadMoreView.findViewById(R.id.loadmore_progress);
        if (progress != null) progress.setVisibility(header || loading ? VISIBLE : GONE);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A fixed height from the layout is used exactly. wrap_content and match_parent are
        // negative, so they measure UNSPECIFIED and the view takes its content's height.
        int height = loadMoreView.getLayoutParams() == null ? 0 : loadMoreView.getLayoutParams().height;
        // Before the first layout getWidth() is 0, so the width is measured UNSPECIFIED rather
        // than forced to 0.
        loadMoreView.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laying the view out at the origin lets draw() render its children; drawIndicator places
        // it by translating the canvas instead.
        loadMoreView.layout(0, 0, loadMoreView.getMeasuredWidth(), loadMoreView.getMeasuredHeight());
        // The same call runs during layout from getItemOffsets and again while drawing. The state
        // setters trigger a new layout, which keeps the drawn height equal to the reserved space.
        return loadMoreView.getMeasuredHeight();
    }

    public void drawIndicator(Canvas canvas, boolean header, float top) {
        measureIndicator(header);
        // save and restore undo the translation, so the rest of the list draws unshifted.
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        loadMoreView.draw(canvas);
        canvas.restore();
    }

    /**
     * Makes room for the indicator above the first row (refresh) or under the last row (footer)
     * and draws it there; with no rows it sits at the top.
     */
    public class IndicatorDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view);
            // Views being removed have no adapter position and get no extra space.
            if (position == NO_POSITION) return;
            if (refreshing && position == 0) outRect.top = measureIndicator(true);
            // state.getItemCount() counts the rows of this layout pass, so the footer follows
            // whichever row is currently last.
            if (isFooterShown() && position == state.getItemCount() - 1) outRect.bottom = measureIndicator(false);
        }

        /**
         * onDraw runs before the rows are drawn, so the indicator is painted beneath them inside
         * the space reserved for it.
         */
        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, State state) {
            LayoutManager layoutManager = getLayoutManager();
            if (loadMoreView == null || layoutManager == null) return;
            // With no child views, the indicator is drawn at the top padding: the refresh text
            // while refreshing, otherwise the loading footer.
            if (getChildCount() == 0) {
                if (refreshing || loading) drawIndicator(canvas, refreshing, getPaddingTop());
                return;
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int position = getChildAdapterPosition(child);
                if (refreshing && position == 0) {
                    // The top of the decorated bounds is where the space from getItemOffsets
                    // begins; adding translationY keeps the indicator with the row while the item
                    // animator moves it.
                    drawIndicator(canvas, true, layoutManager.getDecoratedTop(child) + child.getTranslationY());
                }
                if (isFooterShown() && position == state.getItemCount() - 1) {
                    int height = measureIndicator(false);
                    // The footer fills the bottom of the decorated bounds: a decorated bottom of
                    // 1200 and a 96 px indicator draw it from 1104 down.
                    drawIndicator(canvas, false, layoutManager.getDecoratedBottom(child) - height + child.getTranslationY());
                }
            }
        }
    }
}
