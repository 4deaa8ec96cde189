/*
 * A share panel fragment that the host configures through setters: three Runnable callbacks for
 * the share_wx, share_timeline and share_qq buttons, and a flag for the extra ll_home_share row.
 * The callback setters can be called before or after the view is created, because each listener
 * reads its field at tap time. The row flag, by contrast, is applied once in onContentViewCreated.
 * Every button, cancel included, closes the host dialog.
 */
package cn.fenvatec.jijiu.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.fenvatec.jijiu.R;

import unnamed.BaseFragment;
import unnamed.WebHost;

/**
 * Share choice panel. Every button calls dismissHostDialog() first and then runs its callback. A
 * null callback leaves only the dismissHostDialog() call.
 */
public class ShareActionsDialog extends BaseFragment<WebHost> {
    public Runnable wxCallback;
    public Runnable timelineCallback;
    public Runnable qqCallback;
    /**
     * Kept after onContentViewCreated so the row can be reached later.
     */
    public LinearLayout homeShareLayout;
    /**
     * Read only in onContentViewCreated, so set it before the view is created. Changing it later does not
     * update a layout already shown.
     */
    public boolean homeShareVisible = false;

    public void setHomeShareVisible(boolean homeShareVisible) {
        this.homeShareVisible = homeShareVisible;
    }

    public void setQqCallback(Runnable qqCallback) {
        this.qqCallback = qqCallback;
    }

    public void setTimelineCallback(Runnable timelineCallback) {
        this.timelineCallback = timelineCallback;
    }

    public void setWxCallback(Runnable wxCallback) {
        this.wxCallback = wxCallback;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_share_actions, container, false);
    }

    @Override
    public void onContentViewCreated(View target, Bundle savedInstanceState) {
        super.onContentViewCreated(target, savedInstanceState);
        // The cast requires ll_home_share in fragment_share_actions to be a LinearLayout.
        homeShareLayout = (LinearLayout) target.findViewById(R.id.ll_home_share);
        if (homeShareVisible) {
            homeShareLayout.setVisibility(View.VISIBLE);
        } else {
            homeShareLayout.setVisibility(View.GONE);
        }
        // The callback field is read inside the listener, not when the listener is attached, so a
        // setter called after this point still takes effect on the next tap.
        target.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissHostDialog();
                if (wxCallback != null) wxCallback.run();
            }
        });
        target.findViewById(R.id.share_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissHostDialog();
                if (timelineCallback != null) timelineCallback.run();
            }
        });
        target.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissHostDialog();
                if (qqCallback != null) qqCallback.run();
            }
        });
        // Cancel only calls dismissHostDialog() and runs no callback.
        target.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissHostDialog();
            }
        });
    }
}
