/*
 * Adds the data part of the unread-count reply to the common code and message; MainActivity shows
 * getUnread on its message badge.
 */
package cn.fenvatec.jijiu.result;

import cn.fenvatec.common.result.YLResult;

/**
 * Reply of getUnreadMessage: {"code":0,"msg":"","data":{"unread":3}}. getUnread is 0 when data
 * is missing.
 */
public class UnreadMessageResult extends YLResult {
    private Data data;

    public int getUnread() {
        return data == null ? 0 : data.unread;
    }

    public static class Data {
        /**
         * 未读数
         */
        private int unread;
    }
}
