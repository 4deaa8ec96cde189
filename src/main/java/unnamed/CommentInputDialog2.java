/*
 * Turns CommentInputDialog into a reply input: the hint fills the comment_reply_hint string with
 * the author's name, and the sent parameters are the parent's plus "commentid". Missing arguments
 * or keys give empty strings rather than null.
 */
package unnamed;

import java.util.Map;

/**
 * Input for a reply to a comment: arguments "VideoId", "commentid" (the comment answered) and
 * "name" (its author, shown in the hint). Sent and announced like CommentInputDialog.
 */
public class CommentInputDialog2 extends CommentInputDialog {

    @Override
    public String getInputHint() {
        String name = getArguments() == null ? "" : getArguments().getString("name", "");
        return getString(cn.fenvatec.jijiu.R.string.comment_reply_hint, name);
    }

    @Override
    public Map<String, String> buildParams(String comment) {
        Map<String, String> params = super.buildParams(comment);
        params.put("commentid", getArguments() == null ? "" : getArguments().getString("commentid", ""));
        return params;
    }
}
