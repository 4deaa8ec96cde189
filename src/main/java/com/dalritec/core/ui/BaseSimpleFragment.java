package com.dalritec.core.ui;

import com.dalritec.core.base.result.BaseResult;

import unnamed.BaseFragment;
import unnamed.ConfigObservable;

/**
 * Base of a list screen typed by its refresh and load-more reply types. No screen of the app
 * lists through it yet, so it adds nothing to BaseFragment.
 */
public abstract class BaseSimpleFragment<Config extends ConfigObservable, REFRESH extends BaseResult, LOADMORE extends BaseResult>
        extends BaseFragment<Config> {
}
