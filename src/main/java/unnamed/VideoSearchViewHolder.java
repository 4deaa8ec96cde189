/*
 * A RecyclerView row for one video search result. The constructor looks up the row's views once
 * and registers the holder as click handler on the action button. bind fills the views from a
 * Video and stores it as that button's tag, and onClick reads the tag back to notify the listener.
 * The listener is held through a SoftReference, so a click does nothing once it has been cleared
 * or if none was passed.
 */
package unnamed;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.result.VideoSearchResult;

import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.SoftReference;

public class VideoSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView;
    public TextView descView;
    public TextView timeView;
    public SimpleDraweeView iconView;
    public TextView tag1View;
    public TextView tag2View;
    public SoftReference<VideoItemListener> listenerRef;

    public VideoSearchViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.video_title);
        descView = itemView.findViewById(R.id.video_desc);
        timeView = itemView.findViewById(R.id.video_time);
        iconView = itemView.findViewById(R.id.video_icon);
        tag1View = itemView.findViewById(R.id.tv_tag1);
        tag2View = itemView.findViewById(R.id.tv_tag2);

        View btn = itemView.findViewById(R.id.video_action);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
    }

    public void bind(VideoSearchResult.Video video, SoftReference<VideoItemListener> listenerRef) {
        if (video == null) {
            return;
        }
        this.listenerRef = listenerRef;

        // The video is attached to the button as its tag so that onClick, which receives only the
        // view, can tell which item was tapped.
        View btn = itemView.findViewById(R.id.video_action);
        if (btn != null) {
            btn.setTag(video);
        }

        if (titleView != null) {
            // The subject is parsed as HTML, so any markup in it is rendered rather than shown as
            // text.
            titleView.setText(Html.fromHtml(video.getSubject()));
        }

        if (descView != null) {
            descView.setText(descView.getContext().getString(R.string.video_play_times, video.getPlaytimes()));
        }

        if (timeView != null) {
            timeView.setText(video.getVideotime());
        }

        ImageLoader.getInstance().loadImage(iconView, video.getLitpic());

        // Only one or two tags are shown, and zero or more than two tags hide both tag views.
        if (video.getTags().size() == 1) {
            tag1View.setVisibility(View.VISIBLE);
            tag2View.setVisibility(View.GONE);
            tag1View.setText(Html.fromHtml(video.getTags().get(0)));
        } else if (video.getTags().size() == 2) {
            tag1View.setVisibility(View.VISIBLE);
            tag2View.setVisibility(View.VISIBLE);
            tag1View.setText(Html.fromHtml(video.getTags().get(0)));
            tag2View.setText(Html.fromHtml(video.getTags().get(1)));
        } else {
            tag1View.setVisibility(View.GONE);
            tag2View.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof VideoSearchResult.Video) {
            VideoSearchResult.Video video = (VideoSearchResult.Video) tag;
            // listenerRef is null if bind was never called, and get() returns null once the soft
            // reference has been cleared.
            VideoItemListener listener = listenerRef == null?null: listenerRef.get();
            if (listener != null) {
                listener.onVideoClick(video);
            }
        }
    }
}
