/*
 * Holds a list of Banner entries; each Banner presents its video id as the item id and its video
 * picture URL as the image URL through ImageItem.
 */
package cn.fenvatec.jijiu.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

import unnamed.ImageItem;

public class BannerResult extends YLResult {
    private List<Banner> data;

    public List<Banner> getBanners() {
        return data;
    }

    public static class Banner implements ImageItem {
        private String sort_id;
        private String video_id;
        private String video_pic_url;

        /**
         * Title and target URL are constant empty strings here.
         */
        public String getTitle() {
            return "";
        }

        @Override
        public String getId() {
            return video_id;
        }

        @Override
        public String getImageUrl() {
            return video_pic_url;
        }

        public String getTargetUrl() {
            return "";
        }
    }
}
