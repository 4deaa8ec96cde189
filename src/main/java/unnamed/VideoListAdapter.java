/*
 * Keeps its own copy of the category's videos and adds one leading row. A bare View serves as a
 * spacer; it is created with height 0 and given its real height in onBindViewHolder from
 * headerHeight and tabOffset. Either setter rebinds only row 0, so the fragment can resize the
 * spacer, for example as its header or tab bar changes, without rebinding any video. Clicks reach
 * the listener from VideoViewHolder, an inner class that reads the adapter's listener field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.result.VideoListResult;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Videos of a category list. Row 0 is an empty spacer under the fragment's header, so video i sits
 * at position i + 1. The spacer is headerHeight high, plus tabOffset when the tab bar is shown (a
 * negative offset, for no tabs, adds nothing).
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_VIDEO = 1;

    public final OnVideoClickListener listener;
    public final List<VideoListResult.Video> videos = new ArrayList<>();
    /**
     * The height in pixels that the spacer always gets.
     */
    public int headerHeight;
    /**
     * Added to the spacer height only when it is positive.
     */
    public int tabOffset;

    public VideoListAdapter(OnVideoClickListener listener) {
        this.listener = listener;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        // Rebinds only the spacer row, so the video rows are not redrawn.
        notifyItemChanged(0);
    }

    public void setTabOffset(int tabOffset) {
        this.tabOffset = tabOffset;
        notifyItemChanged(0);
    }

    public void setVideos(List<VideoListResult.Video> videos) {
        this.videos.clear();
        // The list is copied into the adapter's own list; null leaves only the spacer row.
        if (videos != null) this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The spacer adds one: five videos give six rows, with video i at position i + 1.
        return videos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View spacer = new View(parent.getContext());
            // Height 0 at creation; onBindViewHolder sets the real height each time row 0 is
            // bound.
            spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new HeaderViewHolder(spacer);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_list_item, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // headerHeight 300 with tabOffset 48 gives 348; with tabOffset -1 the spacer is 300
            // high.
            lp.height = headerHeight + Math.max(0, tabOffset);
            holder.itemView.setLayoutParams(lp);
        } else if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(videos.get(position - 1));
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Not static, so the click handler can use the enclosing adapter's listener.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView descView;
        public TextView timeView;
        public SimpleDraweeView iconView;
        public VideoListResult.Video video;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.video_title);
            descView = itemView.findViewById(R.id.video_desc);
            timeView = itemView.findViewById(R.id.video_time);
            iconView = itemView.findViewById(R.id.video_icon);
            // Only the video_action view handles taps, not the whole row.
            itemView.findViewById(R.id.video_action).setOnClickListener(this);
        }

        public void bind(VideoListResult.Video video) {
            // The video is stored before the null check, so a row bound to null ignores clicks
            // instead of reporting the previous video.
            this.video = video;
            if (video == null) return;
            titleView.setText(video.getTitle());
            // Formats the play count into the video_play_times string resource.
            descView.setText(descView.getContext().getString(R.string.video_play_times, video.getPlaytimes()));
            timeView.setText(video.getVideotime());
            // The cover image comes from the video's litpic value, loaded through ImageLoader.
            ImageLoader.getInstance().loadImage(iconView, video.getLitpic());
        }

        @Override
        public void onClick(View v) {
            if (listener != null && video != null) listener.onVideoClick(video);
        }
    }
}
