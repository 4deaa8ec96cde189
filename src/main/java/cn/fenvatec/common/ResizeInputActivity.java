package cn.fenvatec.common;

import com.dalritec.core.base.BaseActivity;

import unnamed.WebHost;

/**
 * Host for fragments with a text input in the toolbar, such as the video search: the window
 * resizes for the soft keyboard (windowSoftInputMode="adjustResize" in the manifest), so the list
 * under the input stays reachable.
 */
public class ResizeInputActivity extends BaseActivity<WebHost> {
}
