/*
 * Binds each finished download to a list row showing duration, title, size text and cover image,
 * and draws the edit icon from two states. The icon is visible only while editMode is true, and it
 * shows as selected when the task's selected flag is set. The activity switches editMode through
 * setEditMode and toggles the flags itself.
 */
package cn.fenvatec.jijiu.usercenter;

import android.view.View;
import android.widget.ImageView;

import cn.fenvatec.jijiu.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.DownloadTask;
import unnamed.ImageLoader;

public class MyLoadAdapter extends BaseQuickAdapter<DownloadTask, BaseViewHolder> {

    public boolean editMode = false;

    public MyLoadAdapter() {
        super(R.layout.video_load_item);

        // Registering iv_edit sends taps on that icon to the activity's child-click listener
        // instead of the row click.
        addChildClickViewIds(R.id.iv_edit);
    }

    @Override
    public void convert(final BaseViewHolder helper, final DownloadTask item) {
        SimpleDraweeView image = helper.getView(R.id.video_icon);
        ImageView edit = helper.getView(R.id.iv_edit);


        helper.setText(R.id.video_time, item.getVideoTime());
        helper.setText(R.id.video_title, item.getTitle());
        helper.setText(R.id.tv_video_m, item.getSizeText());
        ImageLoader.getInstance().loadImage(image, item.getCoverUrl());
        if (editMode) {
            edit.setVisibility(View.VISIBLE);
        } else {
            edit.setVisibility(View.GONE);
        }

        if (item.isSelected()) {
            edit.setSelected(true);
        } else {
            edit.setSelected(false);
        }

    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // A full redraw is needed because the icon visibility of every visible row depends on
        // editMode.
        notifyDataSetChanged();
    }

}
