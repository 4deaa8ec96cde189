/*
 * Makes a ViewPager wrap around by padding the item list with a copy of the last item in front and
 * a copy of the first item at the end. setItems builds the padded list, registers the adapter as
 * the pager's page change listener and starts on index 1. onPageSelected records the position, and
 * once scrolling is idle onPageScrollStateChanged jumps without animation from a padding page to
 * the real page it copies, reporting the new index to the listener. Subclasses build each page in
 * createItemView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 循环 PagerAdapter.
 */
public abstract class LoopPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public interface OnLoopResetListener {
        void onLoopReset(int position);
    }

    public SoftReference<Context> contextRef;
    public List<T> items;
    public int currentPosition = 0;
    public SoftReference<ViewPager> pagerRef;
    public OnLoopResetListener loopListener;

    public LoopPagerAdapter(Context context) {
        items = new ArrayList<>();
        contextRef = new SoftReference<>(context);
    }

    public void setItems(List<T> items, ViewPager pager) {
        this.items.clear();
        // Pad both ends with the opposite edge item so the pager can wrap around
        if (items.size() > 1) {
            // The padding goes into the list passed in, which the caller then sees changed, before
            // it is copied; [A, B, C] becomes [C, A, B, C, A] with count 5.
            items.add(0, items.get(items.size() - 1));
            items.add(items.get(1));
        }
        this.items.addAll(items);
        pagerRef = new SoftReference<ViewPager>(pager);
        pager.addOnPageChangeListener(this);
        // Index 1 is the first real item. The pager must learn the new count before it moves.
        notifyDataSetChanged();
        pager.setCurrentItem(1, false);
        notifyDataSetChanged();
    }

    public void setOnLoopResetCurrentItemListener(OnLoopResetListener listener) {
        loopListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Read by onPageScrollStateChanged when scrolling goes idle.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // idle: jump from a padding page to the real page it mirrors
            case 0:
                if (currentPosition == 0) {
                    ViewPager pager = pagerRef == null ? null : pagerRef.get();
                    if (pager != null) {
                        // With the padded [C, A, B, C, A], index 0 holds C and size minus 2, which
                        // is 3, is the real C.
                        pager.setCurrentItem(items.size() - 2, false);
                        if (loopListener != null) {
                            loopListener.onLoopReset(pager.getCurrentItem());
                        }
                    }
                } else if (currentPosition == items.size() - 1) {
                    ViewPager pager = pagerRef == null ? null : pagerRef.get();
                    if (pager != null) {
                        // The last index, 4, holds A, so the pager returns to the real A at index
                        // 1.
                        pager.setCurrentItem(1, false);
                        if (loopListener != null) {
                            loopListener.onLoopReset(pager.getCurrentItem());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // createItemView must return the page View itself, since destroyItem casts the object to
        // View and isViewFromObject compares by identity.
        return createItemView(container, position, items.get(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // When there are two or more items, the count includes the two padding pages.
        return items.size();
    }

    public abstract View createItemView(ViewGroup container, int position, T item);
}
