/*
 * Shows a horizontally scrolling row of category tabs inside a LinearLayout found at inflation.
 * setTabItems fills the row, makes this view each tab's click handler, and selects the first tab.
 * Clicks, selectItem and selectCategory all turn into an index for selectTab. selectTab posts the
 * work, so the scroll, highlight and listener calls run later on the UI thread. That posted work
 * centres the tab, clears the old highlight and marks the new tab. The selected item and the width
 * from the last measure are the state shared between these steps.
 */
package cn.fenvatec.jijiu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.result.VideoListResult;

import java.util.List;

import unnamed.CategoryTabSelectListener;

public class VideoCategoryTabContainer extends HorizontalScrollView implements View.OnClickListener {
    public LinearLayout tabContainer;
    public CategoryTabSelectListener itemSelectListener;
    /**
     * Tab highlighted by the last posted selection; it is updated only when that task runs, not
     * when selectTab returns.
     */
    public VideoCategoryTabItem selectedItem;
    /**
     * Width from the latest measure, used to centre the chosen tab.
     */
    public int measuredWidth;

    public VideoCategoryTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCategoryTabContainer(Context context) {
        super(context);
    }

    public VideoCategoryTabContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Out-of-range indexes and an empty row are ignored silently. When callback is true, the
     * listener hears onCategoryTabClicked before onCategoryTabSelected; the selected call fires
     * either way.
     */
    public final void selectTab(final int index, final boolean callback) {
        if (tabContainer == null) return;
        final int childCount = tabContainer.getChildCount();
        if (childCount == 0) return;
        if (index >= 0 && index < childCount) {
            post(new Runnable() {
                @Override
                public void run() {
                    View child = tabContainer.getChildAt(index);
                    if (null != child) {
                        // center the selected tab horizontally
                        int left = child.getLeft();
                        int childWidth = child.getRight() - child.getLeft();
                        // With a view width of 1000, a tab left of 800 and a width of 120, the
                        // target is 800 - 500 + 60 = 360, which puts the tab centre at 860 in the
                        // middle of the visible 360 to 1360 range.
                        smoothScrollTo(left - measuredWidth / 2 + childWidth / 2, 0);
                    }
                    if (null != selectedItem) {
                        selectedItem.setHighlighted(false);
                    }
                    if (null != child && child instanceof VideoCategoryTabItem) {
                        VideoCategoryTabItem tabItem = (VideoCategoryTabItem) child;
                        tabItem.setHighlighted(true);
                        selectedItem = tabItem;
                        if (null != itemSelectListener) {
                            if (callback) {
                                itemSelectListener.onCategoryTabClicked(
                                        tabItem, tabItem.getCategory());
                            }
                            itemSelectListener.onCategoryTabSelected(
                                    tabItem, tabItem.getCategory());
                        }
                    }
                }
            });
        }
    }

    public void setOnVideoCategoryItemSelectListener(CategoryTabSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * Matching uses Category.equals, so a category with an empty id or title finds only a tab
     * holding that same instance. With no match, nothing happens, and no listener is called.
     */
    public void selectCategory(VideoListResult.Category category) {
        if (null == category) return;
        if (tabContainer == null) return;
        VideoCategoryTabItem tab = null;
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = tabContainer.getChildAt(i);
            if (child instanceof VideoCategoryTabItem) {
                VideoCategoryTabItem item = (VideoCategoryTabItem) child;
                VideoListResult.Category itemCategory = item.getCategory();
                if (itemCategory != null && category.equals(itemCategory)) {
                    tab = item;
                    break;
                }
            }
        }
        if (tab == null) return;
        selectItem(tab, false);
    }

    public final void selectItem(VideoCategoryTabItem item, boolean callback) {
        if (null == item) return;
        if (tabContainer == null) return;
        // The index stays 0 when the item is not in the row, so an unknown item selects the first
        // tab.
        int index = 0;
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = tabContainer.getChildAt(i);
            if (item == child) {
                index = i;
                break;
            }
        }
        selectTab(index, callback);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a LinearLayout with id tab_container, or the cast or the
        // following call fails.
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        // Children declared in the layout are cleared, so only tabs added through setTabItems
        // appear.
        tabContainer.removeAllViews();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
    }

    /**
     * The row is emptied first even for a null or empty list; with no children, the trailing
     * selectTab returns early.
     */
    public void setTabItems(List<VideoCategoryTabItem> tabItems) {
        tabContainer.removeAllViews();
        if (tabItems != null && tabItems.size() > 0) {
            for (VideoCategoryTabItem tab : tabItems) {
                tab.setOnClickListener(this);
                tabContainer.addView(tab);
            }
        }
        // The first tab is selected without the click callback, but onCategoryTabSelected still
        // fires.
        selectTab(0, false);
    }

    @Override
    public void onClick(View v) {
        if (null != v && v instanceof VideoCategoryTabItem) {
            // User clicks pass callback true, so the listener also receives onCategoryTabClicked.
            selectItem((VideoCategoryTabItem) v, true);
        }
    }
}
