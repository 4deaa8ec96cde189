package com.dalritec.core.base;

import unnamed.WebHost;

/**
 * The default host of startFragment(Class, Bundle): a BaseActivity that shows only the fragment.
 */
public class FragmentHostActivity extends BaseActivity<WebHost> {
}
