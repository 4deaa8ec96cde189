/*
 * Wraps a comment-list payload made of a count string, a list of Comment entries and one
 * ListheaderBean, exposed through getters that return null when the payload is absent.
 * ListheaderBean and Comment hold the same fields, namely text, time, digg count and status,
 * author flag, ids and an optional reply, but differ in accessors: ListheaderBean has a plain
 * getter and setter for each field, while Comment renames several getters and lets only its digg
 * fields, author flag and reply change. Each nests its own ReplyinfoBean with identical fields, so
 * the two reply types are not interchangeable.
 */
package cn.fenvatec.jijiu.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class VideoCommentListResult extends YLResult {
    /**
     * Null when no payload was set; each top-level getter checks it and returns null instead of
     * throwing.
     */
    private Data data;

    public List<Comment> getComments() {
        // Returns the internal list itself, so changes made by a caller show up in later calls.
        return data == null ? null : data.list;
    }

    public String getCount() {
        // count stays a string and is not compared with the list's size.
        return data == null ? null : data.count;
    }

    public ListheaderBean getListheader() {
        return data == null ? null : data.listheader;
    }

    public static class Data {
        private String count;
        private List<Comment> list;
        private ListheaderBean listheader;

        /**
         * Private, so only code inside VideoCommentListResult can construct a Data directly; it
         * has no setters either.
         */
        private Data() {
        }
    }

    /**
     * Header entry with the same fields as Comment, but getters named after the raw fields and a
     * setter for every one.
     */
    public static class ListheaderBean {
        private String comment;
        private String create_time;
        /**
         * diggs and diggstatus are ints that default to 0 when never set.
         */
        private int diggs;
        private int diggstatus;
        private String head_image;
        private String id;
        private int isauthor;
        /**
         * Typed as ListheaderBean.ReplyinfoBean, distinct from Comment.ReplyinfoBean although the
         * fields match, so a reply moves between them only by copying each field.
         */
        private ReplyinfoBean replyinfo;
        private String username;
        private String video_id;

        public String getComment() {
            return comment;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getDiggs() {
            return diggs;
        }

        public int getDiggstatus() {
            return diggstatus;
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

        public ReplyinfoBean getReplyinfo() {
            return replyinfo;
        }

        public String getUsername() {
            return username;
        }

        public String getVideo_id() {
            return video_id;
        }

        /**
         * Setters store values directly with no checks; a null comment stays null.
         */
        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setDiggs(int diggs) {
            this.diggs = diggs;
        }

        public void setDiggstatus(int diggstatus) {
            this.diggstatus = diggstatus;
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

        public void setReplyinfo(ReplyinfoBean replyinfo) {
            this.replyinfo = replyinfo;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        /**
         * Reply record with a comment's fields minus the digg values and any nested reply, so
         * replies go only one level deep.
         */
        public static class ReplyinfoBean {
            private String comment;
            private String create_time;
            private String head_image;
            private String id;
            private int isauthor;
            private String username;
            private String video_id;

            public String getComment() {
                return comment;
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

            public String getUsername() {
                return username;
            }

            public String getVideo_id() {
                return video_id;
            }

            public void setComment(String comment) {
                this.comment = comment;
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

            public void setUsername(String username) {
                this.username = username;
            }

            public void setVideo_id(String video_id) {
                this.video_id = video_id;
            }
        }
    }

    /**
     * One comment in the list; getHeadImage, getName, getTime and getVideoId read head_image,
     * username, create_time and video_id under other names.
     */
    public static class Comment {
        private String comment;
        private String create_time;
        private int diggs;
        private int diggstatus;
        private String head_image;
        private String id;
        private int isauthor;
        private ReplyinfoBean replyinfo;
        private String username;
        private String video_id;

        public String getComment() {
            return comment;
        }

        public int getDiggs() {
            return diggs;
        }

        public int getDiggstatus() {
            return diggstatus;
        }

        public String getHeadImage() {
            return head_image;
        }

        public String getId() {
            return id;
        }

        public int getIsauthor() {
            return isauthor;
        }

        public String getName() {
            return username;
        }

        public ReplyinfoBean getReplyinfo() {
            return replyinfo;
        }

        /**
         * Returns create_time as the raw string without parsing.
         */
        public String getTime() {
            return create_time;
        }

        public String getVideoId() {
            return video_id;
        }

        /**
         * Stores the value as given with no range check; setDiggs never touches diggstatus, so
         * keeping the two consistent is up to the caller.
         */
        public void setDiggs(int diggs) {
            this.diggs = diggs;
        }

        public void setDiggstatus(int diggstatus) {
            this.diggstatus = diggstatus;
        }

        public void setIsauthor(int isauthor) {
            this.isauthor = isauthor;
        }

        /**
         * Replaces the reply reference; passing null removes the reply.
         */
        public void setReplyinfo(ReplyinfoBean replyinfo) {
            this.replyinfo = replyinfo;
        }

        /**
         * Separate copy of the reply type for Comment; unlike Comment it names its getters after
         * the raw fields and has a setter for each.
         */
        public static class ReplyinfoBean {
            private String comment;
            private String create_time;
            private String head_image;
            private String id;
            private int isauthor;
            private String username;
            private String video_id;

            public String getComment() {
                return comment;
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

            public String getUsername() {
                return username;
            }

            public String getVideo_id() {
                return video_id;
            }

            public void setComment(String comment) {
                this.comment = comment;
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

            public void setUsername(String username) {
                this.username = username;
            }

            public void setVideo_id(String video_id) {
                this.video_id = video_id;
            }
        }
    }
}
