package unnamed;

import cn.fenvatec.jijiu.result.VideoSearchResult;

/**
 * Click on a search result row (VideoSearchViewHolder).
 */
public interface VideoItemListener {
    void onVideoClick(VideoSearchResult.Video video);
}
