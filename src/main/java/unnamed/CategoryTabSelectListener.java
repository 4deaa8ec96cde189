/*
 * Reports a tab together with its VideoListResult.Category; a tap fires both methods, while a
 * selection made in code fires only onCategoryTabSelected.
 */
package unnamed;

import cn.fenvatec.jijiu.result.VideoListResult;
import cn.fenvatec.jijiu.ui.VideoCategoryTabItem;

/**
 * Listener of VideoCategoryTabContainer: onCategoryTabClicked only for a tab the user tapped,
 * onCategoryTabSelected for every selection.
 */
public interface CategoryTabSelectListener {
    void onCategoryTabClicked(VideoCategoryTabItem item, VideoListResult.Category category);

    void onCategoryTabSelected(VideoCategoryTabItem item, VideoListResult.Category category);
}
