/*
 * Binds each message entry into a message_comment_layout row: author name, date and avatar from
 * the bean, an author badge, and text chosen by message type. Type 1 is a reply to the user's
 * comment, and every other type is shown as a like. selectedPosition marks one row that shows
 * tv_tips in place of its divider line.
 */
package cn.fenvatec.jijiu.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.result.MessageResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.ImageLoader;

public class MessageAdapter extends BaseQuickAdapter<MessageResult.DataBean.ListBean, BaseViewHolder> {

    /**
     * An int field starts at 0, so until setSelectedPosition is called the row at adapter position
     * 0 shows the tips view; -1 marks no selection.
     */
    public int selectedPosition;

    public MessageAdapter() {
        super(R.layout.message_comment_layout);
    }

    @Override
    public void convert(BaseViewHolder holder, MessageResult.DataBean.ListBean bean) {
        int position = holder.getAdapterPosition();
        TextView tv_tips = holder.getView(R.id.tv_tips);
        SimpleDraweeView icon = holder.getView(R.id.icon);
        ImageView iv_msg_type = holder.getView(R.id.iv_msg_type);
        TextView msg_title = holder.getView(R.id.msg_title);
        TextView msg_content = holder.getView(R.id.msg_content);
        View v_line = holder.getView(R.id.v_line);
        ImageView tv_comment_author = holder.getView(R.id.tv_comment_author);
        holder.setText(R.id.msg_name, bean.getUsername());
        holder.setText(R.id.msg_date, bean.getCreate_time());
        ImageLoader.getInstance().loadImage(icon, bean.getHead_image());
        // Any non-zero isauthor value shows the badge.
        if (bean.getIsauthor() == 0) {
            tv_comment_author.setVisibility(View.GONE);
        } else {
            tv_comment_author.setVisibility(View.VISIBLE);
        }
        if (bean.getType() == 1) {//回复我的评论
            iv_msg_type.setBackgroundResource(R.drawable.message_comment);
            msg_title.setText("回复了你的评论：" + bean.getContent());
            msg_content.setText(bean.getReply_content());
            // a recycled like row leaves its two-line limit behind
            msg_content.setMaxLines(Integer.MAX_VALUE);
            msg_content.setEllipsize(null);
        } else {
            iv_msg_type.setBackgroundResource(R.drawable.message_zan);
            msg_title.setText("点赞了你的评论");
            msg_content.setText(bean.getContent());
            // The like branch caps the content at two lines ending in an ellipsis; valueOf("END")
            // yields TruncateAt.END.
            msg_content.setMaxLines(2);

            msg_content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }

        // getAdapterPosition returns -1 for a holder not bound to a position, so the -1 check
        // stops such a row from matching a cleared selection of -1.
        if (selectedPosition != -1 && selectedPosition == position) {
            tv_tips.setVisibility(View.VISIBLE);
            v_line.setVisibility(View.GONE);

        } else {
            tv_tips.setVisibility(View.GONE);
            v_line.setVisibility(View.VISIBLE);
        }

    }

    public void setSelectedPosition(int position) {
        // Only stores the value; rows pick it up the next time convert runs for them, so the
        // caller must refresh the adapter for visible rows to change.
        selectedPosition = position;
    }
}
