/*
 * Reuses the views of one list row. get returns the holder already stored in a recycled row's tag,
 * or inflates a new row whose holder tags itself. getView caches each lookup by id so repeat
 * lookups skip findViewById, and the setters chain on the result.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of DirAdapter: kept in the row's tag, caches the views it looks up.
 */
public class ItemViewHolder {
    public final View itemView;
    public final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        this.itemView = itemView;
        // Storing the holder in the tag is what lets get find it again when the row is recycled.
        itemView.setTag(this);
    }

    public static ItemViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ItemViewHolder) {
            return (ItemViewHolder) convertView.getTag();
        }
        // parent is passed only for layout parameters; false keeps the new row detached, leaving
        // attachment to the list.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            // If the id is not found, null is cached, which fails the check above, so the lookup
            // is repeated next time.
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public ItemViewHolder setText(int id, String text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    /**
     * Shows the image file at path; a file that does not decode leaves the view empty.
     */
    public ItemViewHolder setImage(int id, String path) {
        ImageView view = getView(id);
        // BitmapFactory.decodeFile decodes the whole file at full size on the calling thread and
        // returns null when the file is missing or not an image.
        view.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
        return this;
    }
}
