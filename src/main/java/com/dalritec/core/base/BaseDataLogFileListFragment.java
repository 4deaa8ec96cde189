/*
 * Builds a list screen from R.layout.fragment_log_file_list. Once the content view exists it sets
 * the title and asks LogFiles for the items. When the items arrive it fills the LinearLayout with
 * one inflated row per item, in the order received. Subclasses decide what a tap does by
 * implementing onLogFileClick, which receives the item of the row tapped.
 */
package com.dalritec.core.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritec.core.R;

import java.util.List;

import unnamed.BaseFragment;
import unnamed.ConfigObservable;
import unnamed.LogFiles;

/**
 * Lists the app's log files (LogFiles), newest first; a tap on a row goes to onLogFileClick.
 */
public abstract class BaseDataLogFileListFragment<Config extends ConfigObservable> extends BaseFragment<Config> {

    public abstract void onLogFileClick(LogFiles.Item item);

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log_file_list, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.log_file_list_title));
        final LinearLayout list = (LinearLayout) view.findViewById(R.id.log_file_list);
        // The files are listed off the main thread; the rows are built back on it.
        final Handler handler = new Handler(Looper.getMainLooper());
        LogFiles.getLogFileItems(new LogFiles.Callback() {
            @Override
            public void onLoaded(final List<LogFiles.Item> items) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the old rows first, so a repeated callback replaces the list
                        // instead of appending to it.
                        list.removeAllViews();
                        LayoutInflater inflater = LayoutInflater.from(list.getContext());
                        for (final LogFiles.Item item : items) {
                            // The list is passed only for layout params; attachToRoot is false
                            // because the row is added explicitly below.
                            View row = inflater.inflate(R.layout.view_log_file_item, list, false);
                            ((TextView) row.findViewById(R.id.name)).setText(item.name);
                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each listener captures its own final loop item, so a tap
                                    // always reports that row's entry.
                                    onLogFileClick(item);
                                }
                            });
                            list.addView(row);
                        }
                    }
                });
            }
        });
    }
}
