/*
 * Backs a share panel with four share rows and a cancel row. Each share row runs a Runnable that
 * the host sets through the setters; the cancel row only closes the panel. The optional FrameTitle
 * argument replaces the layout's title text when it is not empty. A row whose action was never set
 * closes the panel and does nothing else.
 */
package cn.fenvatec.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.BaseFragment;
import unnamed.WebHost;

/**
 * Web页面分享面板：微信好友、朋友圈、QQ、复制链接。参数 "FrameTitle" 为面板标题。
 * 点击任一项先关闭面板再执行对应动作。
 */
public class ShareActionsFragment extends BaseFragment<WebHost> {

    /**
     * The click listeners read these fields at click time, so an action set after the view is
     * built still takes effect.
     */
    public Runnable shareFriendAction;
    public Runnable shareMomentsAction;
    public Runnable shareQqAction;
    public Runnable copyUrlAction;

    public void setOnShareFriendAction(Runnable action) {
        shareFriendAction = action;
    }

    public void setOnShareMomentsAction(Runnable action) {
        shareMomentsAction = action;
    }

    public void setOnShareQqAction(Runnable action) {
        shareQqAction = action;
    }

    public void setOnCopyUrlAction(Runnable action) {
        copyUrlAction = action;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_share, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String frameTitle = args == null ? null : args.getString("FrameTitle");
        TextView titleView = view.findViewById(R.id.web_share_title);
        // A null or empty title keeps the text that the layout gives the title view.
        if (!TextUtils.isEmpty(frameTitle)) titleView.setText(frameTitle);

        view.findViewById(R.id.web_share_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAction(shareFriendAction);
            }
        });
        view.findViewById(R.id.web_share_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAction(shareMomentsAction);
            }
        });
        view.findViewById(R.id.web_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAction(shareQqAction);
            }
        });
        view.findViewById(R.id.web_share_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAction(copyUrlAction);
            }
        });
        view.findViewById(R.id.web_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissHostDialog();
            }
        });
    }

    /**
     * This is public and final, so host code can trigger a row the same way a tap does. A null
     * action, for example from a setter that was never called, only closes the panel.
     */
    public final void runAction(Runnable action) {
        dismissHostDialog();
        if (action != null) action.run();
    }
}
