/*
 * Receives the video of the row that was tapped.
 */
package unnamed;

import cn.fenvatec.jijiu.result.VideoListResult;

/**
 * Click on a video row of a category list (VideoListAdapter).
 */
public interface OnVideoClickListener {
    void onVideoClick(VideoListResult.Video video);
}
