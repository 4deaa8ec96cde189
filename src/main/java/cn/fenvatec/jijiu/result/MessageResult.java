/*
 * Wraps a DataBean with a message list and two counters, a total count and an unread count. Each
 * ListBean carries one message's content and reply text, author name and head image, ids, a
 * creation time string, and integer isauthor, status and type fields beside a type_str label.
 * Every nested type is a plain getter and setter bean with no checks, so null lists and zero
 * counts pass through unchanged.
 */
package cn.fenvatec.jijiu.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class MessageResult extends YLResult {
    private DataBean data;

    /**
     * Returns the field as is; callers get null when no payload was set.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * No code here ties count to list.size(), so it is whatever value was stored.
         */
        private int count;

        /**
         * 信息列表
         */
        private List<ListBean> list;

        /**
         * 未读数
         */
        private int unread;

        public int getCount() {
            return count;
        }

        public List<ListBean> getList() {
            return list;
        }

        public int getUnread() {
            return unread;
        }

        /**
         * Sets the total as given; count and unread are independent, so updating one never adjusts
         * the other.
         */
        public void setCount(int count) {
            this.count = count;
        }

        /**
         * Stores the given list reference without copying, so later changes to that list show up
         * through getList().
         */
        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public static class ListBean {
            private String comment_id;
            private String content;
            /**
             * Kept as the raw string; nothing here parses or checks its format.
             */
            private String create_time;
            private String head_image;
            private String id;
            /**
             * isauthor, status and type are ints that default to 0 when never set; this class does
             * not interpret them, and type_str is stored beside type rather than derived from it.
             */
            private int isauthor;
            private String reply_content;
            private int status;
            private int type;
            private String type_str;
            private String username;
            private String video_id;

            public String getComment_id() {
                return comment_id;
            }

            public String getContent() {
                return content;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getHead_image() {
                return head_image;
            }

            public String getId() {
                return id;
            }

            public int getIsauthor() {
                return isauthor;
            }

            public String getReply_content() {
                return reply_content;
            }

            public int getStatus() {
                return status;
            }

            public int getType() {
                return type;
            }

            public String getType_str() {
                return type_str;
            }

            public String getUsername() {
                return username;
            }

            public String getVideo_id() {
                return video_id;
            }

            public void setComment_id(String comment_id) {
                this.comment_id = comment_id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setHead_image(String head_image) {
                this.head_image = head_image;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIsauthor(int isauthor) {
                this.isauthor = isauthor;
            }

            public void setReply_content(String reply_content) {
                this.reply_content = reply_content;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setType_str(String type_str) {
                this.type_str = type_str;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public void setVideo_id(String video_id) {
                this.video_id = video_id;
            }
        }
    }
}
