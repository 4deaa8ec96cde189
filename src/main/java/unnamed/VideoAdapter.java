/*
 * Maps adapter positions to a private copy of the search results. Position 0 and the last position
 * become fixed-height spacer views, and each position in between binds videos.get(position - 1) to
 * a VideoSearchViewHolder. The holder is given the listener's SoftReference rather than the
 * listener itself. setVideos replaces the whole list and rebinds every row.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.result.VideoSearchResult;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Search results: a top spacer row, one VideoSearchViewHolder row per video, and a bottom spacer
 * row, so getItemCount() is the number of videos plus 2.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_SPACER = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * Held softly: once the listener has been collected, rows still bind but clicks have no one to
     * go to.
     */
    public final SoftReference<VideoItemListener> listenerRef;
    public final List<VideoSearchResult.Video> videos = new ArrayList<>();

    public VideoAdapter(VideoItemListener listener) {
        listenerRef = new SoftReference<>(listener);
    }

    public void setVideos(List<VideoSearchResult.Video> videos) {
        // The caller may hand in its own list again after appending to it, so copy first.
        List<VideoSearchResult.Video> copy = videos == null ? new ArrayList<VideoSearchResult.Video>() : new ArrayList<>(videos);
        // A null list leaves the adapter empty, so it shows only the two spacers.
        this.videos.clear();
        this.videos.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Three videos give five rows: spacer, videos at positions 1 to 3, spacer. An empty list
        // still gives two spacer rows.
        return videos.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With no videos, positions 0 and 1 are both spacers, because 1 equals getItemCount() - 1.
        return position == 0 || position == getItemCount() - 1 ? TYPE_SPACER : TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SPACER) {
            View spacer = new View(parent.getContext());
            // Both spacers take their height from the same dimension resource, set once when the
            // view is created.
            int height = parent.getResources().getDimensionPixelSize(R.dimen.video_search_list_spacing);
            spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new SpacerViewHolder(spacer);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_search_list_item, parent, false);
        return new VideoSearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer holders need no binding; a video row at position p shows the video at index p -
        // 1.
        if (holder instanceof VideoSearchViewHolder) {
            ((VideoSearchViewHolder) holder).bind(videos.get(position - 1), listenerRef);
        }
    }

    public static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
