/*
 * Holds the list only through a WeakReference, so this helper never keeps a discarded list alive.
 * getScrollOffset() returns 0 before attach() or after the list has been collected; otherwise it
 * asks RecyclerView.computeVerticalScrollOffset each time it is called.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Vertical scroll offset of a list, in px. The offset is read from the list itself when asked, so
 * scroll listeners added before attach, and jumps such as scrollToPositionWithOffset, see the
 * current value.
 */
public class ScrollPaginator {
    public WeakReference<RecyclerView> listRef;

    /**
     * Returns this, so attach can be chained at construction. Attaching again replaces the earlier
     * list.
     */
    public ScrollPaginator attach(RecyclerView recyclerView) {
        listRef = new WeakReference<>(recyclerView);
        return this;
    }

    public int getScrollOffset() {
        RecyclerView recyclerView = listRef == null ? null : listRef.get();
        return recyclerView == null ? 0 : recyclerView.computeVerticalScrollOffset();
    }
}
