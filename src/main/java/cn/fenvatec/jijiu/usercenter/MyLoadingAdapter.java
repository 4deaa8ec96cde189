/*
 * Binds DownloadTask rows into the video_loading_item layout, showing each task's title, duration,
 * cover image, speed, a status label and progress. BaseQuickAdapter calls convert for each row
 * that is bound. The edit icon depends on two values: the adapter-wide selectionMode flag and the
 * task's own selected flag. setSelectionMode changes the flag and rebinds every row, so callers
 * that toggle selection should use it rather than writing the public field.
 */
package cn.fenvatec.jijiu.usercenter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvatec.jijiu.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.DownloadTask;
import unnamed.ImageLoader;

public class MyLoadingAdapter extends BaseQuickAdapter<DownloadTask, BaseViewHolder> {
    /**
     * Shared by all rows. Writing it directly leaves rows that are already bound unchanged until
     * their next bind.
     */
    public boolean selectionMode = false;

    public MyLoadingAdapter() {
        super(R.layout.video_loading_item);
        // Registers the edit icon so that its taps go to the adapter's child click listener
        // instead of the row click listener.
        addChildClickViewIds(R.id.iv_edit);
    }

    @Override
    public void convert(BaseViewHolder holder, DownloadTask item) {
        ImageView download_edit = holder.getView(R.id.iv_edit);
        SimpleDraweeView video_icon = holder.getView(R.id.video_icon);
        TextView loadingState = holder.getView(R.id.loading_state);
        TextView loadingTitle = holder.getView(R.id.loading_title);
        TextView loadingSpeed = holder.getView(R.id.tv_speed);
        TextView tv_total = holder.getView(R.id.video_time);
        ProgressBar pb_downloading = holder.getView(R.id.pb_loading);
        ProgressBar pb_pause = holder.getView(R.id.pb_pause);
        loadingTitle.setText(item.getTitle());
        tv_total.setText(item.getVideoTime());
        ImageLoader.getInstance().loadImage(video_icon, item.getCoverUrl());
        // Visibility and selected state are set in both branches on every bind because holders are
        // recycled. Setting only one branch would let a reused row keep the previous task's state.
        if (selectionMode) {
            download_edit.setVisibility(View.VISIBLE);
        } else {
            download_edit.setVisibility(View.GONE);
        }
        if (item.isSelected()) {
            download_edit.setSelected(true);
        } else {
            download_edit.setSelected(false);
        }
        // Download state codes reported by the task
        switch (item.getState()) {
            // Each branch sets the label text, the label colour and which of the two bars is
            // visible. Only codes 2 and 3 show pb_downloading and use #F38000; every other branch
            // shows pb_pause with #666666. Codes -1 and 1 share the waiting label, 7 shows paused,
            // 5 complete and 6 error. Any other value falls through to the not-downloaded label.
            case -1:
            case 1:
                loadingState.setText("等待下载");
                loadingState.setTextColor(Color.parseColor("#666666"));
                pb_pause.setVisibility(View.VISIBLE);
                pb_downloading.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                loadingState.setText("正在下载");
                loadingState.setTextColor(Color.parseColor("#F38000"));
                pb_pause.setVisibility(View.GONE);
                pb_downloading.setVisibility(View.VISIBLE);
                break;
            case 7:
                loadingState.setText("已暂停");
                loadingState.setTextColor(Color.parseColor("#666666"));
                pb_pause.setVisibility(View.VISIBLE);
                pb_downloading.setVisibility(View.GONE);
                break;
            case 5:
                loadingState.setText("下载完成");
                loadingState.setTextColor(Color.parseColor("#666666"));
                pb_pause.setVisibility(View.VISIBLE);
                pb_downloading.setVisibility(View.GONE);
                break;
            case 6:
                loadingState.setText("下载错误");
                loadingState.setTextColor(Color.parseColor("#666666"));
                pb_pause.setVisibility(View.VISIBLE);
                pb_downloading.setVisibility(View.GONE);
                break;
            default:
                loadingState.setText("未下载");
                loadingState.setTextColor(Color.parseColor("#666666"));
                pb_pause.setVisibility(View.VISIBLE);
                pb_downloading.setVisibility(View.GONE);
                break;
        }
        // Both bars get the same value, so the progress shown is the same whichever bar the state
        // branch left visible.
        int p = (int) item.getProgress();
        pb_downloading.setProgress(p);
        pb_pause.setProgress(p);
        loadingSpeed.setText(item.getSpeedText());
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Rebinds every row so that convert runs again and each edit icon's visibility follows the
        // new flag.
        notifyDataSetChanged();
    }
}
