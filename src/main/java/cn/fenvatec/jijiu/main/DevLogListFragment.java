package cn.fenvatec.jijiu.main;

import android.text.TextUtils;

import com.dalritec.core.base.BaseDataLogFileListFragment;

import java.util.Locale;

import unnamed.LogFiles;
import unnamed.WebHost;

public class DevLogListFragment extends BaseDataLogFileListFragment<WebHost> {
    @Override
    public void onLogFileClick(LogFiles.Item item) {
        if (item == null) {
            return;
        }
        String path = item.path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        DevLogDetailFragment.openLogDetail(DevLogListFragment.this, item.name,
                String.format(Locale.CHINESE, "file://%s", path));
    }
}
