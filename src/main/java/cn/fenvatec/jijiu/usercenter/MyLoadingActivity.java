/*
 * Shows unfinished download tasks in a list and lets the user start, pause, resume, retry, select
 * and delete them. Every download callback from the base class and from the DownloadManager
 * listener ends in refreshTaskList. That method keeps taskMap keyed by task key, rebuilds the
 * sorted list on the UI thread and queues numbered messages to uiHandler. Message 1 recomputes the
 * storage summary, and messages 22, 33 and 44 show or hide the header, edit bar and state bar
 * depending on whether the list is empty. Edit mode is tracked by normalMode and selectAllNext,
 * and selectedTasks holds chosen tasks by key until they are deleted or edit mode ends.
 */
package cn.fenvatec.jijiu.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.JjDownloadBaseActivity;
import cn.fenvatec.jijiu.base.SP;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dalritec.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DeleteVideoConfirmDialog;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.DownloadTaskListener;
import unnamed.FileUtils;
import unnamed.Logger2;

public class MyLoadingActivity extends JjDownloadBaseActivity implements View.OnClickListener {
    private TextView loadTitleView;
    private TextView editTitleView;
    private TextView sdSpaceView;
    private TextView loadingTextView;
    private TextView selectAllButton;
    private TextView spaceNoView;
    private TextView deleteButton;
    private TextView startAllButton;
    private TextView pauseAllButton;
    private LinearLayout stateLayout;
    private LinearLayout editAllLayout;
    /**
     * True outside edit mode. The title_edit click flips it, and messages 22 and 44 set it back to
     * true when the list is not empty.
     */
    private boolean normalMode = true;
    /**
     * Decides whether the next btn_all press selects every row or clears every row. The button
     * label is switched to match each time it changes.
     */
    private boolean selectAllNext = true;
    private RecyclerView recyclerView;
    private MyLoadingAdapter listAdapter;
    private ImageView backView;
    /**
     * Scratch list that refreshTaskList clears and refills from taskMap on every call before
     * handing it to the adapter.
     */
    private List<DownloadTask> tasks = new ArrayList<>();
    /**
     * Filled only inside the delete confirmation, from selectedTasks, and cleared again once the
     * delete request has been made.
     */
    private List<DownloadTask> removedTasks = new ArrayList<>();
    /**
     * Selected tasks by key. Because it is keyed, it outlives list rebuilds, and refreshTaskList
     * uses it to mark incoming tasks as selected again.
     */
    private Map<String, DownloadTask> selectedTasks = new HashMap<>();
    private DownloadTask[] pendingDeleteArray;
    /**
     * Makes the first refreshTaskList call queue message 22 once, so the header gets its initial
     * empty or non-empty layout.
     */
    private boolean firstLoad = true;
    /**
     * Source of the list contents. Keying by getKey means repeated callbacks for the same download
     * replace the entry instead of adding a duplicate row.
     */
    private Map<String, DownloadTask> taskMap = new HashMap();
    /**
     * Forwards only unfinished tasks, so this path can add or update entries in taskMap but never
     * removes one; removal of finished tasks happens through the per-task callbacks.
     */
    private DownloadTaskListener taskListener = new DownloadTaskListener() {
        @Override
        public void onTasksChanged(List<DownloadTask> taskList) {
            //任务状态变化，刷新任务列表
            for (DownloadTask task : taskList) {
                //只刷新未完成
                if (!task.isFinished()) {
                    refreshTaskList(task);
                }
            }
        }
    };
    private long createTime = System.currentTimeMillis();
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * Messages queued from refreshTaskList are handled only after the current runnable finishes,
     * by which point the adapter already holds the new list.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Message 1 adds the downloaded bytes of finished tasks to the downloaded bytes of
                // every row in the adapter, and pairs the total with the free space.
                List<DownloadTask> list = DownloadManager.getInstance().getFinishedTasks();
                //解析视频大小
                long videoSize = 0;
                long loadingSize = 0;

                for (int i = 0; i < list.size(); i++) {
                    videoSize += list.get(i).getDownloadedSize();
                }
                for (int i = 0; i < listAdapter.getData().size(); i++) {
                    loadingSize += listAdapter.getData().get(i).getDownloadedSize();
                }
                // rested is the free space on the data directory and rest the free space on
                // external storage. The data directory is shown first, and external storage is
                // shown only when the data directory reports 0.
                long rested = FileUtils.getAvailableBytes(Environment.getDataDirectory().getAbsolutePath());
                long rest = FileUtils.getAvailableBytes(Environment.getExternalStorageDirectory()
                        .getAbsolutePath());
                // The low-space warning is chosen from the formatted text rather than from a byte
                // threshold. Any value whose formatted text ends in "MB" or "KB", or any value
                // under 1024 bytes, makes it visible.
                if (!FileUtils.formatFileSize(rested).endsWith("MB") && !FileUtils.formatFileSize(rested).endsWith("KB") && rested >= 1024) {
                    spaceNoView.setVisibility(View.GONE);
                } else {
                    spaceNoView.setVisibility(View.VISIBLE);
                }
                if (rested != 0) {
                    sdSpaceView.setText("已下载" + FileUtils.formatFileSize(videoSize + loadingSize) + "/" + "剩余空间" + FileUtils.formatFileSize(rested) + "可用");
                } else if (rest != 0) {
                    sdSpaceView.setText("已下载" + FileUtils.formatFileSize(videoSize + loadingSize) + "/" + "剩余空间" + FileUtils.formatFileSize(rest) + "可用");
                } else {
                    // Reached only when both values are 0, so the text shows rested formatted from
                    // 0.
                    sdSpaceView.setText("已下载" + FileUtils.formatFileSize(videoSize + loadingSize) + "/" + "剩余空间" + FileUtils.formatFileSize(rested) + "可用");
                }
            }
            // Message 22 restores the normal header. When the list is empty, edit and state
            // controls are hidden; otherwise the header leaves edit mode and the adapter turns
            // selection mode off. selectedTasks is not touched here.
            if (msg.what == 22) {
                if (listAdapter != null && listAdapter.getData().size() == 0) {
                    editTitleView.setVisibility(View.GONE);
                    editAllLayout.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.GONE);
                    loadTitleView.setText("下载中");
                    sdSpaceView.setVisibility(View.VISIBLE);
                } else {
                    sdSpaceView.setVisibility(View.VISIBLE);
                    editTitleView.setVisibility(View.VISIBLE);
                    stateLayout.setVisibility(View.VISIBLE);
                    editAllLayout.setVisibility(View.GONE);
                    loadTitleView.setText("下载中");
                    editTitleView.setText("编辑");
                    listAdapter.setSelectionMode(false);
                    normalMode = true;
                }
            }
            // Queued when a finished task leaves taskMap. It only hides controls when the list is
            // now empty and never shows them again.
            if (msg.what == 33) {
                if (listAdapter != null && listAdapter.getData().size() == 0) {
                    editTitleView.setVisibility(View.GONE);
                    editAllLayout.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.GONE);
                    loadTitleView.setText("下载中");
                    sdSpaceView.setVisibility(View.VISIBLE);
                }
            }
            // Same handling as message 22, queued by refreshTaskList for a task in state 0 with an
            // empty key.
            if (msg.what == 44) {
                if (listAdapter != null && listAdapter.getData().size() == 0) {
                    editTitleView.setVisibility(View.GONE);
                    editAllLayout.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.GONE);
                    loadTitleView.setText("下载中");
                    sdSpaceView.setVisibility(View.VISIBLE);
                } else {
                    sdSpaceView.setVisibility(View.VISIBLE);
                    editTitleView.setVisibility(View.VISIBLE);
                    stateLayout.setVisibility(View.VISIBLE);
                    editAllLayout.setVisibility(View.GONE);
                    loadTitleView.setText("下载中");
                    editTitleView.setText("编辑");
                    listAdapter.setSelectionMode(false);
                    normalMode = true;
                }
            }
        }
    };

    private long lastRefreshTime;

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Each of these callbacks calls super first and then refreshTaskList, which moves the list
     * update onto the UI thread.
     */
    @Override
    public void onDownloadDefault(DownloadTask downloadTask) {
        super.onDownloadDefault(downloadTask);
        Logger2.debug("MyLoadingActivity", "onDownloadDefault: " + downloadTask);
        refreshTaskList(downloadTask);
    }

    @Override
    public void onDownloadPending(DownloadTask downloadTask) {
        super.onDownloadPending(downloadTask);
        Logger2.debug("MyLoadingActivity", "onDownloadPending: " + downloadTask);
        refreshTaskList(downloadTask);
    }

    @Override
    public void onDownloadPrepare(DownloadTask downloadTask) {
        super.onDownloadPrepare(downloadTask);
        Logger2.debug("MyLoadingActivity", "onDownloadPrepare: " + downloadTask);
        refreshTaskList(downloadTask);
    }

    @Override
    public void onDownloadError(DownloadTask downloadTask) {
        super.onDownloadError(downloadTask);

        Logger2.debug("MyLoadingActivity", "onDownloadError: " + downloadTask.getUrl());
        // Speed and size text, progress and current size are cleared before the refresh so the
        // failed row shows reset values instead of stale progress.
        downloadTask.setSpeedText("");
        downloadTask.setSizeText("");
        downloadTask.setProgress(0);//更改进度条
        downloadTask.setCurrentSize(0);
        refreshTaskList(downloadTask);
    }

    @Override
    public void onDownloadPause(DownloadTask downloadTask) {
        super.onDownloadPause(downloadTask);
        Logger2.debug("MyLoadingActivity", "onDownloadPause: " + downloadTask.getUrl());
        refreshTaskList(downloadTask);
    }

    @Override
    public void onDownloadStart(DownloadTask downloadTask) {
        super.onDownloadStart(downloadTask);
        Logger2.debug("MyLoadingActivity", "onDownloadStart: " + downloadTask);
        refreshTaskList(downloadTask);
    }

    @Override
    public void onDownloadProgress(DownloadTask downloadTask) {
        super.onDownloadProgress(downloadTask);
        // Throttles list refreshes to at most one per 1000 ms. For example, with lastRefreshTime
        // at 5000, an event at 5600 is skipped (600) and one at 6001 refreshes (1001) and becomes
        // the new mark. The mark is shared by all tasks, so progress from another task inside the
        // window is skipped too.
        long curTime = System.currentTimeMillis();
        if (curTime - lastRefreshTime > 1000) {
            Logger2.debug("MyLoadingActivity", "onDownloadProgress: " + downloadTask.getProgress()
                    + ", curTs=" + downloadTask.getCurrentSize() + ", totalTs=" + downloadTask.getTotalSize());
            refreshTaskList(downloadTask);
            lastRefreshTime = curTime;
        }
    }

    @Override
    public void onDownloadSuccess(DownloadTask downloadTask) {
        super.onDownloadSuccess(downloadTask);
        Logger2.debug("MyLoadingActivity", "onDownloadSuccess: " + downloadTask);
        // A task in state 5 that reports finished is passed through unchanged and leaves taskMap.
        // Any other task is set to state 7 with progress 0, which is one of the two states that
        // btn_all_start resumes.
        if (downloadTask.getState() == 5 && downloadTask.isFinished()) {
            refreshTaskList(downloadTask);
        } else {
            downloadTask.setState(7);
            downloadTask.setProgress(0);
            refreshTaskList(downloadTask);
        }

    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
    }


    /**
     * Must run after bindViews because it uses recyclerView. It builds the adapter, the empty view
     * and the row listeners, and registers taskListener, which onDestroy removes.
     */
    public void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new MyLoadingAdapter();
        recyclerView.setAdapter(listAdapter);
        View notDateView = LayoutInflater.from(this).inflate(R.layout.download_empty, recyclerView, false);
        listAdapter.setEmptyView(notDateView);
        TextView tv_go_load = (TextView) notDateView.findViewById(R.id.tv_go_load);
        tv_go_load.setText(Html.fromHtml("下载成功，去<u>我的下载查看></u>"));
        // The SpannableString copies the underline span that Html.fromHtml produced. The tag-free
        // text has 13 characters, so indices 6 to 13 (end exclusive) color the seven characters of
        // the underlined part. Changing the text length would shift this range or make it run out
        // of bounds.
        SpannableString ss = new SpannableString(tv_go_load.getText());
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#fff68e19")), 6, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_go_load.setText(ss);
        tv_go_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyLoadingActivity.this, MyLoadActivity.class);
                startActivity(intent);
                // Closes this screen after opening MyLoadActivity, so this list is not left
                // underneath it.
                finish();
            }
        });
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tapping a row acts on the task's current state: waiting starts it, downloading
                // pauses it, paused resumes it, and failed retries it. A task in any other state
                // ignores the tap.
                DownloadTask task = listAdapter.getData().get(position);
                if (task.isWaiting()) {
                    DownloadManager.getInstance().startTask(task);
                } else if (task.isDownloading()) {
                    DownloadManager.getInstance().pause(task.getUrl());
                } else if (task.isPaused()) {
                    DownloadManager.getInstance().resume(task.getUrl());
                } else if (task.isFailed()) {
                    DownloadManager.getInstance().retry(task);
                }
            }
        });
        listAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Only the iv_edit child toggles selection. It flips the row flag and adds or
                // removes the task in selectedTasks by key, then rebinds just that row. The
                // select-all label is not changed here.
                boolean edit = listAdapter.getData().get(position).isSelected();
                DownloadTask t = listAdapter.getData().get(position);
                if (view.getId() == R.id.iv_edit) {
                    if (edit) {
                        listAdapter.getData().get(position).setSelected(false);
                        selectedTasks.remove(listAdapter.getData().get(position).getKey());
                    } else {
                        selectedTasks.put(listAdapter.getData().get(position).getKey(), t);
                        listAdapter.getData().get(position).setSelected(true);
                    }
                    listAdapter.notifyItemChanged(position);
                }

            }
        });
        DownloadManager.getInstance().addListener(taskListener);
    }


    @Override
    public void onBackPressed() {
        // The result is set before super finishes the screen, or the caller would not get it.
        setResult(RESULT_OK);
        super.onBackPressed();
        sendEvent("Loading", null);
        Logger2.info("MyLoadingActivity", "onBackPressed");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.title_edit:    //编辑按钮点击
                // Entering edit mode swaps the storage and state rows for the edit bar, and sets
                // selectAllNext so the first btn_all press selects everything.
                if (normalMode) {
                    editTitleView.setText("完成");
                    loadTitleView.setText("编辑中");
                    editAllLayout.setVisibility(View.VISIBLE);
                    sdSpaceView.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.GONE);
                    listAdapter.setSelectionMode(true);
                    normalMode = false;
                    selectAllNext = true;
                } else {
                    editTitleView.setText("编辑");
                    loadTitleView.setText("下载中");
                    editAllLayout.setVisibility(View.GONE);
                    sdSpaceView.setVisibility(View.VISIBLE);
                    stateLayout.setVisibility(View.VISIBLE);
                    listAdapter.setSelectionMode(false);
                    normalMode = true;
                    selectAllButton.setText("全选");
                    selectAllNext = false;
                    // Leaving edit mode clears the flag on every row and empties both selection
                    // collections, so no selection carries over into the next edit session.
                    List<DownloadTask> list = listAdapter.getData();
                    for (int i = 0; i < list.size(); i++) {
                        listAdapter.getData().get(i).setSelected(false);
                        listAdapter.notifyItemChanged(i);
                    }
                    removedTasks.clear();
                    selectedTasks.clear();
                }
                break;
            case R.id.btn_delete:
                // The count is taken before the dialog opens and only gates the confirm action.
                // The keys actually deleted are read from selectedTasks when the user confirms.
                final int count = selectedTasks.size();
                if (count == 0) {
                    showToast("未选中视频");
                    return;
                }
                DeleteVideoConfirmDialog deleteVideoConfirmDialog = new DeleteVideoConfirmDialog();
                deleteVideoConfirmDialog.setConfirmAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listAdapter != null && count > 0) {
                            for (String key : selectedTasks.keySet()) {
                                removedTasks.add(selectedTasks.get(key));
                                // Removing the key from taskMap means the next rebuild from
                                // taskMap leaves the deleted task out of the list.
                                taskMap.remove(key);
                            }
                            if (removedTasks.size() > 0) {
                                pendingDeleteArray = new DownloadTask[removedTasks.size()];
                                removedTasks.toArray(pendingDeleteArray);
                                SP.getInstance2().setDownloadCache("");
                                DownloadManager.getInstance().deleteTasks(pendingDeleteArray, true);
                                for (int i = 0; i < listAdapter.getData().size(); i++) {
                                    listAdapter.getData().get(i).setSelected(false);
                                }
                                removedTasks.clear();
                                selectedTasks.clear();
                                selectAllButton.setText("全选");
                                selectAllNext = true;
                            }
                            // Handled in the order sent: the header first returns to normal mode,
                            // and then the storage line is recomputed.
                            uiHandler.sendEmptyMessage(22);
                            uiHandler.sendEmptyMessage(1);
                        }
                    }
                });
                deleteVideoConfirmDialog.show(getSupportFragmentManager(), "MyLoadingActivity");
                break;
            case R.id.btn_all_pause:
                DownloadManager.getInstance().pauseAll();
                break;
            case R.id.btn_all_start:
                if (listAdapter != null) {
                    List<DownloadTask> list = listAdapter.getData();
                    for (int i = 0; i < list.size(); i++) {
                        DownloadTask task = listAdapter.getData().get(i);
                        // Only tasks in state 7 or 6 are resumed. State 7 is the one
                        // onDownloadSuccess assigns to a task that did not finish in state 5.
                        if (task.getState() == 7 || task.getState() == 6) {
                            Log.i("asher", "start - " + task.getTitle());
                            DownloadManager.getInstance().resume(task.getUrl());
                        }
                    }
                }
                break;
            case R.id.btn_all:
                // Clearing first lets the select branch rebuild selectedTasks entirely from the
                // adapter rows. With an empty list, only the label and the flag change.
                selectedTasks.clear();
                if (selectAllNext) {
                    if (listAdapter != null) {
                        if (listAdapter.getData().size() > 0) {
                            List<DownloadTask> list = listAdapter.getData();
                            for (int i = 0; i < list.size(); i++) {
                                listAdapter.getData().get(i).setSelected(true);
                                selectedTasks.put(list.get(i).getKey(), list.get(i));
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    selectAllButton.setText("取消全选");
                    selectAllNext = false;
                } else {
                    if (listAdapter != null) {
                        if (listAdapter.getData().size() > 0) {
                            List<DownloadTask> list = listAdapter.getData();
                            for (int i = 0; i < list.size(); i++) {
                                listAdapter.getData().get(i).setSelected(false);
                                selectedTasks.remove(list.get(i).getKey());
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    selectAllButton.setText("全选");
                    selectAllNext = true;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, and bindViews must run before the click wiring
        // and initList, which both read the bound fields. Message 1 is queued, so the summary is
        // computed after onCreate returns, when listAdapter exists.
        setContentView(R.layout.activity_my_loading);
        setToolbarType(BaseActivity.ToolbarType.HIDE);
        bindViews();
        initClickListeners();
        initList();
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initList so the manager stops calling into this
        // destroyed activity.
        DownloadManager.getInstance().removeListener(taskListener);
    }

    private void initClickListeners() {
        backView.setOnClickListener(this);
        editTitleView.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        startAllButton.setOnClickListener(this);
        pauseAllButton.setOnClickListener(this);
    }

    private void bindViews() {
        loadTitleView = findViewById(R.id.title_load);
        editTitleView = findViewById(R.id.title_edit);
        sdSpaceView = findViewById(R.id.tv_sd_space);
        loadingTextView = findViewById(R.id.tv_loading);
        selectAllButton = findViewById(R.id.btn_all);
        spaceNoView = findViewById(R.id.tv_space_no);
        deleteButton = findViewById(R.id.btn_delete);
        startAllButton = findViewById(R.id.btn_all_start);
        pauseAllButton = findViewById(R.id.btn_all_pause);
        stateLayout = findViewById(R.id.ll_all_state);
        editAllLayout = findViewById(R.id.ll_edit_all);
        recyclerView = findViewById(R.id.recycle_loading);
        backView = (ImageView) findViewById(R.id.iv_back);
    }

    /**
     * Runs on the UI thread whatever thread the callback came from. It marks the task as selected
     * again, updates or removes its taskMap entry, rebuilds and sorts the list, sets it on the
     * adapter, and queues the header and storage messages.
     */
    private void refreshTaskList(final DownloadTask task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tasks.clear();
                // A task whose key is in selectedTasks gets its selected flag set again, so a
                // selected row stays selected after the list is rebuilt.
                if (selectedTasks.size() > 0) {
                    for (String key : selectedTasks.keySet()) {
                        if (task.getKey().equals(key)) {
                            task.setSelected(true);
                        }
                    }
                }
                // An unfinished task with a key is stored or replaced, and a finished task is
                // removed and triggers message 33. An unfinished task with an empty key is neither
                // stored nor removed.
                if (!task.isFinished() && !TextUtils.isEmpty(task.getKey())) {
                    taskMap.put(task.getKey(), task);
                } else if (task.isFinished()) {
                    uiHandler.sendEmptyMessage(33);
                    taskMap.remove(task.getKey());
                }
                for (String key : taskMap.keySet()) {
                    tasks.add(taskMap.get(key));
                }
                Collections.sort(tasks, new Comparator<DownloadTask>() {
                    @Override
                    public int compare(DownloadTask o1, DownloadTask o2) {
                        // Orders rows by createTime, oldest first. For example, times 200 and 100
                        // give a difference of 100 > 0, so compare returns 1 and the task with 100
                        // comes first. Equal times return -1.
                        if ((o1.getCreateTime() - o2.getCreateTime()) > 0) {
                            return 1;
                        }
                        return -1;
                    }
                });
                listAdapter.setList(tasks);
                uiHandler.sendEmptyMessage(1);
                // A state-0 task with an empty key is not put into taskMap, and it queues message
                // 44 to reset the header.
                if (task.getState() == 0 && TextUtils.isEmpty(task.getKey())) {
                    uiHandler.sendEmptyMessage(44);
                }
                //首次加载时刷新标题栏状态
                if (firstLoad) {
                    uiHandler.sendEmptyMessage(22);
                    firstLoad = false;
                }
            }
        });
    }
}
