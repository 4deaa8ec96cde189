/*
 * Developer screen that lets non-release builds switch the backend URL set, view up to five recent
 * log files or the full log list, and toggle a server-side comment setting. onContentViewCreated
 * wires these in order: URL radios, the first log load, the log-list action, then a storage
 * permission request. A granted storage permission reloads the logs through onPermissionResult.
 * The comment toggle keeps commentStatus, the button label and the stored flag in step, and
 * changes them only after the server reports success. Release builds hide the URL group, the log
 * container and the log action.
 */
package cn.fenvatec.jijiu.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.common.result.YLResult;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.YLJijiuApplication;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.base.SP;

import com.dalritec.core.base.BaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

import unnamed.BaseFragment;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.Logger2;
import unnamed.ResultCallback;
import unnamed.WebHost;
import unnamed.LogFiles;

public class DevToolFragment extends BaseFragment<WebHost> {
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_dev_tool, container, false);
    }

    public final void requestPermissions() {
        FragmentActivity activity = getActivity();
        // PermissionRequester needs a BaseActivity, so when the fragment is detached or hosted
        // elsewhere the request is skipped silently.
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        PermissionChecker.isStorageGranted(new PermissionRequester(baseActivity));
    }

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        // Reloads the log list on a storage grant, because the first load in onContentViewCreated runs
        // before the permission request.
        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
            if (granted) {
                // Reuses the same limit of five as the first load in onContentViewCreated.
                loadLogFiles(5);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public final void setupUrlTypeRadios() {
        View ut = findViewById(R.id.app_url_type);
        if (ut != null) {
            // Release builds hide the whole group and return before reading the stored type, so no
            // radio gets a listener.
            if (unnamed.Logger2.isReleaseBuild()) {
                ut.setVisibility(View.GONE);
                return;
            }
            ut.setVisibility(View.VISIBLE);
            // Exactly one radio is checked when this equals "develop", "test", "sandbox" or
            // "release". Any other value, including null, leaves all four unchecked.
            String urlType = SP.getInstance2().getUrlType();
            final RadioButton develop = (RadioButton) ut.findViewById(R.id.app_url_type_develop);
            if (develop != null) {
                // Each radio is labelled with the base URL of its environment rather than with the
                // type name.
                develop.setText("http://dk.dev.medsite.example");
                develop.setChecked("develop".equals(urlType));
                develop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each of the four handlers saves its own type through a different SP
                        // setter and then restarts the app process. They are otherwise identical.
                        if (develop.isChecked()) {
                            SP.getInstance2().useDevelopUrl();
                            YLJijiuApplication.restartProcess();
                        }
                    }
                });
            }
            final RadioButton test = (RadioButton) ut.findViewById(R.id.app_url_type_test);
            if (test != null) {
                test.setText("http://app.test.medsite.example");
                test.setChecked("test".equals(urlType));
                test.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (test.isChecked()) {
                            SP.getInstance2().useTestUrl();
                            YLJijiuApplication.restartProcess();
                        }
                    }
                });
            }
            final RadioButton sandbox = (RadioButton) ut.findViewById(R.id.app_url_type_sandbox);
            if (sandbox != null) {
                sandbox.setText("http://app.sandbox.medsite.example");
                sandbox.setChecked("sandbox".equals(urlType));
                sandbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sandbox.isChecked()) {
                            SP.getInstance2().useSandboxUrl();
                            YLJijiuApplication.restartProcess();
                        }
                    }
                });
            }
            final RadioButton release = (RadioButton) ut.findViewById(R.id.app_url_type_release);
            if (release != null) {
                release.setText("https://app.medsite.example");
                release.setChecked("release".equals(urlType));
                release.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (release.isChecked()) {
                            SP.getInstance2().useReleaseUrl();
                            YLJijiuApplication.restartProcess();
                        }
                    }
                });
            }
        }
    }

    public final void setupLogAction() {
        View view = findViewById(R.id.log_action);
        if (view != null) {
            // Release builds hide the entry point to the full log list.
            if (unnamed.Logger2.isReleaseBuild()) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(DevLogListFragment.class);
                }
            });
        }
    }
    /**
     * 1 when the stored flag says comments are closed, 0 otherwise. Sent as "ct" and flipped only
     * after the server returns a successful reply.
     */
    public int commentStatus = 0;
    /**
     * Fills log_container with at most count log entries. The LogFiles callback may arrive off the
     * main thread, so the rows are built inside a Runnable posted to a main-looper Handler. Each
     * row opens its file through DevLogDetailFragment.
     */
    public final void loadLogFiles(final int count) {
        final LinearLayout container = (LinearLayout) findViewById(R.id.log_container);
        if (container == null) {
            return;
        }
        if (unnamed.Logger2.isReleaseBuild()) {
            container.setVisibility(View.GONE);
            return;
        }
        // Clearing first means a second load, such as after a permission grant, replaces the rows
        // instead of adding duplicates.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        LogFiles.getLogFileItems(new LogFiles.Callback() {
            @Override
            public void onLoaded(List<LogFiles.Item> items) {
                // A null list leaves the already-cleared container empty.
                if (items == null) return;
                // Caps the list at count. With 8 items and count 5 this is subList(0, 5); with 3
                // items it is subList(0, 3), and with none it is an empty view.
                final List<LogFiles.Item> list = items.subList(0, items.size() >= count ? count : items.size());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutInflater inflater = LayoutInflater.from(container.getContext());
                        for (LogFiles.Item item : list) {
                            View view = inflater.inflate(R.layout.view_log_file_item, container, false);
                            TextView name = (TextView) view.findViewById(R.id.name);
                            if (name != null) {
                                name.setText(item.name);
                                // The item is kept as the view's tag, so the click handler reads
                                // the file from the clicked view itself.
                                name.setTag(item);
                                name.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LogFiles.Item log = (LogFiles.Item) v.getTag();
                                        if (log != null) {
                                            DevLogDetailFragment.openLogDetail(DevToolFragment.this, log.name,
                                                    String.format(Locale.CHINESE, "file://%s", log.path));
                                        }
                                    }
                                });
                            }
                            // Rows are appended in the order LogFiles returned them.
                            container.addView(view);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        updateNavigationIcon();
        setTitle("Dev Tool");
        setupUrlTypeRadios();
        loadLogFiles(5);
        setupLogAction();
        // The permission is requested after the first log load, so on a grant the list is loaded a
        // second time.
        requestPermissions();
        final TextView closeButton =  (TextView) findViewById(R.id.btn_close);
        // The initial label and commentStatus come from the stored flag. onResponse keeps them in
        // step after each toggle.
        if (SP.getInstance2().isCloseComment()) {
            commentStatus = 1;
            closeButton.setText("关闭评论");
        }else{
            commentStatus = 0;
            closeButton.setText("开启评论");

        }
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                // Sends the current state, not the desired one. While comments are stored as
                // closed the request carries "ct"="1", and while open it carries "ct"="0".
                params.put("ct",commentStatus +"");
                requestApi(AppCBSApi.class, "setCt", params, new ResultCallback<Object>() {
                    @Override
                    public void onFailure(Call<Object> api, Throwable throwable) {

                    }

                    @Override
                    public void onNoNetwork(Call<Object> api) {

                    }

                    @Override
                    public void onStart(Call<Object> api) {

                    }

                    @Override
                    public void onResponse(Call<Object> api, Object o) {
                        // Only a successful reply flips the flag, label and status. Failure, no
                        // network, cancel and an error reply leave all three unchanged.
                        if(o!=null && new Gson().fromJson(new Gson().toJsonTree(o), YLResult.class).isSuccess()){
                            // Flips from closed (1) to open (0) or the reverse, writing the stored
                            // flag, the label and the field together.
                            if(commentStatus==1){
                                SP.getInstance2().setCloseComment(false);
                                closeButton.setText("开启评论");
                               commentStatus = 0;
                            }else{
                                SP.getInstance2().setCloseComment(true);
                                commentStatus = 1;
                                closeButton.setText("关闭评论");
                            }
                        }
                        
                    }

                    @Override
                    public void onPrepare(Call<Object> api) {

                    }
                });
            }
        });
    }
}
