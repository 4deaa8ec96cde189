/*
 * Provides a full-screen base for camera-and-microphone live streaming around a
 * MediaStreamingManager that this class never assigns. Every use of streamingManager is
 * null-checked, so until a subclass sets it, starting, pausing, resuming and destroying do
 * nothing. onCreate inflates the fixed layout, looks up the mask and preview views, and checks
 * permissions. A grant hides the no-permissions panel and keeps the screen on. Streaming state
 * changes are logged, and READY, SHUTDOWN and IOERROR go to overridable empty hooks. A restart
 * request starts streaming again on a background thread.
 */
package com.dalritec.core.live;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.dalritec.core.R;
import com.dalritec.core.base.BaseActivity;

import java.nio.ByteBuffer;
import java.util.List;

import unnamed.Logger2;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.WebHost;

@SuppressWarnings({"deprecation", "unused"})
public abstract class BaseStreamingActivity extends BaseActivity<WebHost>
        implements StreamingStateChangedListener, StreamStatusCallback, AudioSourceCallback,
        StreamingSessionListener {
    // Both views are looked up once in onCreate and are null if the layout lacks their ids.
    public FrameLayout maskView;
    public StreamingPreviewView streamingView;

    // Public so subclasses can assign it; onDestroy calls destroy() on it.
    public MediaStreamingManager streamingManager;
    // Set by updatePermissionView. Here it only decides whether the screen is kept on.
    public boolean permissionsGranted = false;

    private void keepScreenOn() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // Posting to the root view makes the flag change run on the UI thread. Nothing is posted if
    // the root layout is null. postClearKeepScreenOn works the same way.
    public void postKeepScreenOn() {
        final View root = getRootLayout();
        if (root != null) {
            root.post(BaseStreamingActivity.this::keepScreenOn);
        }
    }

    private void clearKeepScreenOn() {
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void postClearKeepScreenOn() {
        final View root = getRootLayout();
        if (root != null) {
            root.post(BaseStreamingActivity.this::clearKeepScreenOn);
        }
    }

    private void startStreaming() {
        if (streamingManager != null) {
            streamingManager.startStreaming();
        }
    }

    // Each call starts a separate new thread that calls startStreaming on the manager, keeping
    // that call off the calling thread.
    public void startStreamingAsync() {
        new Thread(BaseStreamingActivity.this::startStreaming).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(ToolbarType.HIDE);
        setContentView(R.layout.activity_base_streaming);
        maskView = findViewById(R.id.mask);
        streamingView = findViewById(R.id.streaming_view);
        checkPermissions();
    }

    public final boolean hasCameraPermission() {
        return PermissionChecker.isCameraGranted(new PermissionRequester(BaseStreamingActivity.this));
    }

    public final boolean hasRecordAudioPermission() {
        return PermissionChecker.isRecordAudioGranted(new PermissionRequester(BaseStreamingActivity.this));
    }

    // Only camera and microphone are required here; storage is not checked.
    public final void checkPermissions() {
        if (hasCameraPermission() && hasRecordAudioPermission()) {
            updatePermissionView(true);
        } else {
            updatePermissionView(false);
        }
    }

    // Stores the result, then hides the panel or shows it with a Cancel handler that finishes the
    // activity and an Open handler that re-runs checkPermissions. A grant then posts
    // keep-screen-on. A later denial does not clear a flag set earlier.
    public void updatePermissionView(boolean grant) {
        permissionsGranted = grant;
        View c = findViewById(R.id.no_permissions_container);
        if (grant) {
            if (c != null) c.setVisibility(View.GONE);
        } else {
            if (c != null) {
                c.setVisibility(View.VISIBLE);
                // cancel
                View cancel = c.findViewById(R.id.no_permissions_cancel);
                if (cancel != null) {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseStreamingActivity.this.finish();
                        }
                    });
                }
                // open
                View open = c.findViewById(R.id.no_permissions_open);
                if (open != null) {
                    open.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recheckPermissionsFromSettings(BaseStreamingActivity.this);
                        }
                    });
                }
            }
        }
        if (permissionsGranted) {
            postKeepScreenOn();
        }
    }

    public static void recheckPermissionsFromSettings(BaseStreamingActivity activity) {
        activity.checkPermissions();
    }

    // A granted camera, microphone or storage permission triggers a recheck, even though storage
    // is not part of that check. Denials change nothing.
    @Override
    public void onPermissionResult(String permission, boolean isGranted) {
        super.onPermissionResult(permission, isGranted);
        if (Manifest.permission.CAMERA.equals(permission) || Manifest.permission.RECORD_AUDIO.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            if (isGranted) {
                checkPermissions();
            }
        }
    }

    // The manager is destroyed before the keep-screen-on removal is posted and before the base
    // teardown.
    @Override
    public void onDestroy() {
        if (streamingManager != null) {
            streamingManager.destroy();
        }
        postClearKeepScreenOn();
        super.onDestroy();
    }

    // Resume and pause forward to the manager without checking permissionsGranted; only the null
    // check guards them.
    @Override
    public void onActivityResume(Bundle savedInstanceState) {
        super.onActivityResume(savedInstanceState);
        if (streamingManager != null) {
            streamingManager.resume();
        }
    }

    @Override
    public void onActivityPause(Bundle savedInstanceState) {
        super.onActivityPause(savedInstanceState);
        if (streamingManager != null) {
            streamingManager.pause();
        }
    }

    // Empty hooks for subclasses, called from onStateChanged on READY, SHUTDOWN and IOERROR
    // respectively.
    public void onStreamingReady() {}

    public void onStreamingShutdown() {}

    public void onStreamingError() {}

    // Every listed state is logged. Only READY, SHUTDOWN and IOERROR call a hook;
    // OPEN_CAMERA_FAIL, DISCONNECTED and the rest are log-only.
    @Override
    public void onStateChanged(StreamingState state, Object extra) {
        switch (state) {
            case PREPARING:
                Logger2.debug("BaseStreamingActivity", "PREPARING");
                break;
            case READY:
                Logger2.debug("BaseStreamingActivity", "READY");
                onStreamingReady();
                break;
            case CONNECTING:
                Logger2.debug("BaseStreamingActivity", "连接中");
                break;
            case STREAMING:
                Logger2.debug("BaseStreamingActivity", "推流中");
                break;
            case SHUTDOWN:
                Logger2.debug("BaseStreamingActivity", "直播中断");
                onStreamingShutdown();
                break;
            case IOERROR:
                Logger2.debug("BaseStreamingActivity", "网络连接失败");
                onStreamingError();
                break;
            case OPEN_CAMERA_FAIL:
                Logger2.debug("BaseStreamingActivity", "摄像头打开失败");
                break;
            case DISCONNECTED:
                Logger2.debug("BaseStreamingActivity", "已经断开连接");
                break;
            case TORCH_INFO:
                Logger2.debug("BaseStreamingActivity", "开启闪光灯");
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {}

    // Starts streaming again on a new thread and returns false.
    @Override
    public boolean onRestartStreamingHandled(int i) {
        startStreamingAsync();
        return false;
    }

    // Neither preview callback picks from the offered list: this one returns null and
    // onPreviewFpsSelected returns -1.
    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }

    @Override
    public int onPreviewFpsSelected(List<int[]> list) {
        return -1;
    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        return false;
    }

    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int i, long l, boolean b) {}
}
