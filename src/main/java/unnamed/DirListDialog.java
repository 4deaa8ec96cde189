/*
 * Shows a list of DownloadInfo entries in a dialog and passes the tapped entry to an optional
 * OnDirSelectedListener. initViews finds listView and binds a DirAdapter over the inherited list.
 * initListeners then attaches the click handler to that same listView, so it relies on initViews
 * having run first. The listener is read through getListener at tap time, so one set after the
 * dialog is built still receives taps. Tapping the shadow view dismisses the dialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalritec.core.R;

import java.util.List;

/**
 * 目录选择列表对话框
 */
public class DirListDialog extends BaseDialog<DownloadInfo> {
    public interface OnDirSelectedListener {
        void onDirSelected(DownloadInfo di);
    }

    public OnDirSelectedListener listener;
    public ListView listView;

    public DirListDialog(int x, int y, List<DownloadInfo> items, View borderView) {
        super(borderView, x, y, true, items);
    }

    @Override
    public void setArguments(Object... args) {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from; with no listener set
                // the tap is ignored.
                if (getListener(DirListDialog.this) != null) {
                    getListener(DirListDialog.this).onDirSelected(list.get(position));
                }
            }
        });
    }

    @Override
    public void initViews() {
        listView = (ListView) findView(R.id.id_list_dir);
        DirAdapter<DownloadInfo> adapter = new DirAdapter<DownloadInfo>(context, list, R.layout.view_list_dir_item) {

            @Override
            public void convert(ItemViewHolder holder, DownloadInfo data) {
                // Drops the first character of the file name, so the name must be at least one
                // character long; the size is shown as its plain decimal string.
                holder.setText(R.id.id_dir_item_name, data.getFileName().substring(1));
                holder.setImage(R.id.id_dir_item_image, data.getTitle());
                holder.setText(R.id.id_dir_item_count, "" + data.getSize());
            }
        };
        listView.setAdapter(adapter);

        findView(R.id.dirlist_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static OnDirSelectedListener getListener(DirListDialog dl) {
        return dl.listener;
    }

    /**
     * 设置项目选择监听器
     *
     * @param listener 项目选择监听器
     */
    public void setListener(OnDirSelectedListener listener) {
        this.listener = listener;
    }
}
