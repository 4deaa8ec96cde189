/*
 * Shows a log file through the web fragment it extends. openLogDetail puts the URL and title into
 * an argument bundle and starts this fragment from the calling fragment. onContentViewCreated then
 * reads the title back and falls back to "Log" when none was stored.
 */
package cn.fenvatec.jijiu.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenvatec.common.SimpleWebFragment;

import unnamed.BaseFragment;
import unnamed.WebHost;

public class DevLogDetailFragment extends SimpleWebFragment {

    /**
     * 查看日志文件
     * @param fragment Fragment
     * @param title Title
     * @param url 日志文件路径
     */
    public static void openLogDetail(BaseFragment<WebHost> fragment, String title, String url) {
        // A null fragment or an empty URL opens nothing.
        if (fragment == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The "Title" key must match the key read in onContentViewCreated. A null title still
        // falls through to the "Log" default there only if the key is absent.
        bundle.putString("BaseWebFragment.LoadUrl", url);
        bundle.putString("Title", title);
        fragment.startFragment(DevLogDetailFragment.class, bundle);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            setTitle(bundle.getString("Title", "Log"));
        }
    }
}
