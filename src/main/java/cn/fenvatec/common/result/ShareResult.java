/*
 * Holds the type that a web page's share request is parsed into. Callers can only read Share: its
 * fields come from the page's JSON, and nothing here writes them.
 */
package cn.fenvatec.common.result;

/**
 * What a web page hands the JS bridge action "share".
 */
public class ShareResult {

    /**
     * The page's share payload, fields named as its JSON keys: the link to share, title and text,
     * the thumbnail address, the title for WeChat Moments, the sharer's name, and the title of
     * the share sheet.
     */
    public static class Share {
        /**
         * Nothing here sets a default, so each field stays null when its key is missing from the
         * payload.
         */
        private String url;
        private String title;
        private String desc;
        private String imgUrl;
        private String timeLineTitle;
        private String name;
        private String frameTitle;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTimeLineTitle() {
            return timeLineTitle;
        }

        public String getName() {
            return name;
        }

        public String getFrameTitle() {
            return frameTitle;
        }
    }
}
