/*
 * Adapts a List to a ListView. The row count follows the list size. getView gets a holder from
 * ItemViewHolder.get for the one shared row layout and passes it, with the item at that position,
 * to the subclass's convert.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list: one row layout, filled by convert().
 */
public abstract class DirAdapter<T> extends BaseAdapter {
    public Context context;
    public List<T> list;
    public int layoutId;

    public DirAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position));
        return holder.itemView;
    }

    public abstract void convert(ItemViewHolder holder, T data);
}
