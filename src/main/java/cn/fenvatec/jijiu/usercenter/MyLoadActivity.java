/*
 * Lists finished video downloads with their total size and the free storage, and lets the user
 * select and delete them in an edit mode. refreshList loads finished tasks into MyLoadAdapter,
 * sums their sizes into totalSize and sends message 1 to uiHandler. The handler redraws the space
 * text, the in-progress banner and the title bar, and resets the screen to browse mode. Selection
 * is kept in two places that must agree: each task's selected flag, which the adapter draws, and
 * selectedMap, which deletion reads. Refreshes happen on create, on a Loading event, after a
 * delete, and when the in-progress screen returns OK.
 */
package cn.fenvatec.jijiu.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.JjDownloadBaseActivity;
import cn.fenvatec.jijiu.video.VideoDownLoadActivity;
import cn.fenvatec.jijiu.video.VideoDownLoadFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dalritec.core.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DeleteVideoConfirmDialog;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.FileUtils;
import unnamed.Logger2;

public class MyLoadActivity extends JjDownloadBaseActivity implements View.OnClickListener {

    public TextView                  titleLoad;
    public TextView                  editTitle;
    public TextView                  sdSpaceText;
    public TextView                  loadingText;
    public TextView                  selectAllButton;
    public TextView                  deleteButton;
    public LinearLayout              loadingLayout;
    public LinearLayout              editAllLayout;
    public RecyclerView              recyclerView;
    public ImageView                 backView;
    /**
     * True while browsing; false in edit mode, where rows show selection icons.
     */
    public boolean                   normalMode      = true;
    /**
     * Scratch list that is filled from selectedMap only while a confirmed delete runs, and cleared
     * afterwards.
     */
    public List<DownloadTask>        selectedList    = new ArrayList<>();
    /**
     * Selected tasks keyed by getKey, so selecting the same task twice leaves a single entry.
     */
    public Map<String, DownloadTask> selectedMap     = new HashMap<>();
    public DownloadTask[]            selectedArray;
    public MyLoadAdapter             adapter;
    /**
     * True means the select-all button will select everything on its next press; false means it
     * will clear the selection.
     */
    public boolean                   selectAllState  = true;
    /**
     * Sum of getFileSize over the finished tasks from the last refreshList, shown as the
     * downloaded amount.
     */
    public long                      totalSize       = 0;

    /**
     * Only message 1 is handled. refreshList sends it after updating the adapter and totalSize, so
     * the views are redrawn from that fresh state.
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String letDir = DownloadManager.getInstance().getDownloadDir();
                    File letFolder = new File(letDir);
                    if (letFolder.exists()) {
                        FileUtils.getFolderSize(letFolder);
                        // Free space is read from both the internal data partition and external
                        // storage. The internal figure is shown when it is non-zero, otherwise the
                        // external one.
                        long systemAvailable = FileUtils.getAvailableBytes(Environment.getDataDirectory().getAbsolutePath());
                        long letAvailable = FileUtils.getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
                        if (systemAvailable != 0) {
                            sdSpaceText.setText("已下载" + FileUtils.formatFileSize(totalSize) + "/剩余空间" + FileUtils.formatFileSize(systemAvailable) + "可用");
                        } else if (letAvailable != 0) {
                            sdSpaceText.setText("已下载" + FileUtils.formatFileSize(totalSize) + "/剩余空间" + FileUtils.formatFileSize(letAvailable) + "可用");
                        } else {
                            sdSpaceText.setText("已下载" + FileUtils.formatFileSize(totalSize) + "/剩余空间" + FileUtils.formatFileSize(systemAvailable) + "可用");
                        }
                    }
                    // The banner that opens the in-progress screen appears only while at least one
                    // download is running; for example, 2 running tasks give "下载中(2)".
                    int loadingCount = DownloadManager.getInstance().getDownloadingCount();
                    if (loadingCount > 0) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingText.setText("下载中(" + loadingCount + ")");
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                    }

                    // Every refresh of a non-empty list drops back to browsing mode and, as leaving
                    // edit mode does, drops the selection. An empty list hides the edit title,
                    // since there is nothing to edit.
                    if (adapter != null && adapter.getData().size() > 0) {
                        editTitle.setVisibility(View.VISIBLE);
                        editTitle.setText("编辑");
                        titleLoad.setText("我的下载");
                        editAllLayout.setVisibility(View.GONE);
                        normalMode = true;
                        for (int i = 0; i < adapter.getData().size(); i++) {
                            adapter.getData().get(i).setSelected(false);
                        }
                        selectedMap.clear();
                        selectAllButton.setText("全选");
                        // setEditMode redraws every row, which is what makes the cleared selected
                        // flags visible without a separate notify.
                        adapter.setEditMode(false);
                        sdSpaceText.setVisibility(View.VISIBLE);
                    } else {
                        editTitle.setVisibility(View.GONE);
                        editAllLayout.setVisibility(View.GONE);
                        titleLoad.setText("我的下载");
                        sdSpaceText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onReceiveEvent(final String fr, final Bundle bundle) {
        super.onReceiveEvent(fr, bundle);

        // Only the Loading event reloads the list; other events go only to the parent handler.
        if ("Loading".equals(fr)) {
            refreshList();
        }
    }

    @Override
    public void onDownloadSuccess(DownloadTask task) {
        super.onDownloadSuccess(task);
        Logger2.debug("MyLoadActivity","onDownloadSuccess: "+task);
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
    }

    /**
     * 刷新List
     */
    public void refreshList() {
        // totalSize is zeroed first because the loop below adds onto it; for example, finished
        // files of 10 MB and 25 MB leave it at 35 MB.
        totalSize = 0;
        List<DownloadTask> list = DownloadManager.getInstance().getFinishedTasks();
        adapter.setNewData(list);

        // In-progress tasks are only logged here and do not enter the list.
        List<DownloadTask> list1 = DownloadManager.getInstance().getDownloadingTasks();
        for (int i = 0; i < list1.size(); i++) {
            Logger2.debug("MyLoadActivity","++"+ list1.get(i).toString());
        }
        for (int i = 0; i < list.size(); i++) {
            long current = list.get(i).getFileSize();
            totalSize += current;

        }
        // The view updates run later as message 1 on the handler, after the new data has been set
        // on the adapter.
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * 绑定点击事件
     */
    public void bindClickListeners() {
        backView.setOnClickListener(this);
        editTitle.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    public void initViews() {

        titleLoad = findViewById(R.id.title_load);
        editTitle = findViewById(R.id.title_edit);
        sdSpaceText = findViewById(R.id.tv_sd_space);
        loadingText = findViewById(R.id.tv_loading);
        selectAllButton = findViewById(R.id.btn_all);
        deleteButton = findViewById(R.id.btn_delete);
        loadingLayout = findViewById(R.id.ll_loading);
        editAllLayout = findViewById(R.id.ll_edit_all);
        recyclerView = findViewById(R.id.recycle_load);
        backView = findViewById(R.id.iv_back);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 333 is the request code used when the loading banner opens the in-progress screen, and
        // the list reloads only when that screen returns RESULT_OK.
        final boolean isDownloadActivity = requestCode == 333;
        final boolean isRSO = resultCode == Activity.RESULT_OK;
        //设置数据
        if (isDownloadActivity & isRSO) {
            refreshList();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_all:
                //全选
                if (selectAllState) {
                    if (adapter != null && adapter.getData().size() > 0) {
                        List<DownloadTask> list = adapter.getData();
                        for (int i = 0; i < list.size(); i++) {
                            adapter.getData().get(i).setSelected(true);
                            selectedMap.put(list.get(i).getKey(), list.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    selectAllButton.setText("取消全选");
                    selectAllState = false;
                } else {
                    if (adapter != null && adapter.getData().size() > 0) {
                        List<DownloadTask> list = adapter.getData();

                        for (int i = 0; i < list.size(); i++) {
                            adapter.getData().get(i).setSelected(false);
                            selectedMap.remove(list.get(i).getKey());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    selectAllButton.setText("全选");
                    selectAllState = true;
                }

                break;
            case R.id.btn_delete:
                // count is captured here and checked again in the confirm action. With nothing
                // selected, a toast is shown and no dialog opens.
                final int count = selectedMap.size();
                if (count == 0) {
                    showToast("未选中视频");
                    return;
                }

                final DeleteVideoConfirmDialog dialog = new DeleteVideoConfirmDialog();
                dialog.setConfirmAction(new Runnable() {
                    @Override
                    public void run() {
                        //执行删除
                        if (adapter != null && count > 0) {
                            // The map's values are gathered into a list and then an array, because
                            // deleteTasks takes an array.
                            for (String key : selectedMap.keySet()) {
                                selectedList.add(selectedMap.get(key));
                            }
                            if (selectedList.size() > 0) {
                                selectedArray = new DownloadTask[selectedList.size()];
                                selectedList.toArray(selectedArray);
                                DownloadManager.getInstance().deleteTasks(selectedArray, true);
                                //重置状态
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                    adapter.getData().get(i).setSelected(false);
                                }
                                // refreshList reloads from the download manager after the
                                // deletion, so deleted tasks drop out and the handler returns the
                                // screen to browse mode. The selection fields are reset
                                // afterwards.
                                refreshList();
                                selectedList.clear();
                                selectedMap.clear();
                                selectAllButton.setText("全选");
                                selectAllState = true;
                            }
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "MyLoadActivity");
                break;
            case R.id.ll_loading:
                Intent intent = new Intent(MyLoadActivity.this, MyLoadingActivity.class);
                startActivityForResult(intent, 333);
                break;
            case R.id.title_edit:
                // Entering edit mode shows the select/delete bar and hides the space text. Leaving
                // it clears every selection flag and both selection collections before redrawing.
                if (normalMode) {
                    editTitle.setText("完成");
                    titleLoad.setText("编辑中");
                    editAllLayout.setVisibility(View.VISIBLE);
                    sdSpaceText.setVisibility(View.GONE);
                    adapter.setEditMode(true);

                    normalMode = false;
                    selectAllState = true;
                } else {
                    editTitle.setText("编辑");
                    titleLoad.setText("我的下载");
                    editAllLayout.setVisibility(View.GONE);
                    sdSpaceText.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.setEditMode(false);
                        for (int i = 0; i < adapter.getData().size(); i++) {
                            adapter.getData().get(i).setSelected(false);
                        }
                        selectedList.clear();
                        selectedMap.clear();
                        adapter.notifyDataSetChanged();
                    }
                    normalMode = true;
                    selectAllButton.setText("全选");
                    selectAllState = false;
                }
                break;
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_load);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // initViews must run before bindClickListeners, which calls setOnClickListener on the
        // fields it fills.
        initViews();
        bindClickListeners();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must exist before the final refreshList, which calls setNewData on it
        // without a null check.
        adapter = new MyLoadAdapter();
        recyclerView.setAdapter(adapter);
        //空视图
        adapter.setEmptyView(R.layout.download_empty1);

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // position indexes the adapter's current data, so the task read here is the one
                // whose edit icon was tapped.
                DownloadTask downloadTask = MyLoadActivity.this.adapter.getData().get(position);
                boolean editState = downloadTask.isSelected();
                DownloadTask task = MyLoadActivity.this.adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.iv_edit:
                        // Tapping a selected row's icon unselects it and removes its key;
                        // otherwise the key is added and the row is marked. Only that row is
                        // redrawn.
                        if (editState) {
                            MyLoadActivity.this.adapter.getData().get(position).setSelected(false);
                            selectedMap.remove(MyLoadActivity.this.adapter.getData().get(position).getKey());
                        } else {
                            selectedMap.put(MyLoadActivity.this.adapter.getData().get(position).getKey(), task);
                            MyLoadActivity.this.adapter.getData().get(position).setSelected(true);
                        }
                        MyLoadActivity.this.adapter.notifyItemChanged(position);
                        break;
                }
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tapping a row plays the downloaded file by passing its local path and title to
                // VideoDownLoadFragment inside VideoDownLoadActivity.
                String url = MyLoadActivity.this.adapter.getData().get(position).getLocalPath();
                Bundle bundle = new Bundle();
                bundle.putString("VideoUrl", url);
                bundle.putString("title", MyLoadActivity.this.adapter.getData().get(position).getTitle());
                startFragment(VideoDownLoadFragment.class, VideoDownLoadActivity.class, bundle);
            }
        });

        refreshList();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Returning false turns off the base class's swipe-back.
        return false;
    }

}
