/*
 * Runs a full-screen, immersive camera screen for recording short videos, leaving the recording
 * itself to the ShortVideoManager singleton. onCreate styles the window, inflates a fixed layout,
 * sets up media-button handling and checks camera, microphone and storage permissions. Only after
 * all three pass is the preview built and the recorder prepared and resumed. After that, activity
 * pause/resume and audio-focus changes pause and resume the recorder. Subclasses supply the output
 * path, section count and processing parameters, and may override the empty recorder and save
 * callbacks. The static media-control fields are shared by every instance and are released only by
 * the activity held in currentActivity.
 */
package com.dalritec.core.live;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalritec.core.R;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;

import unnamed.EditSession;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.RecordListener;
import unnamed.SaveListener;
import unnamed.ShortVideoManager;
import unnamed.WebHost;

@SuppressWarnings({"deprecation", "unused"})
public abstract class BaseShortVideoActivity extends BaseActivity<WebHost>
        implements AudioManager.OnAudioFocusChangeListener, RecordListener, SaveListener {
    // These abstract hooks are read only in setupReviewView, where their results go straight into
    // prepareRecording. They are called again each time the preview is rebuilt.
    public abstract String getVideoFilePath();
    public abstract int getRecordSectionCount();
    public abstract EditSession.ProcessingParams getVideoConfig();
    // Set by updatePermissionView. It gates pause and resume because the recorder is only prepared
    // after every permission is granted.
    public boolean permissionsGranted = false;
    // Replaced by a new view on every setupReviewView call and null until permissions are granted.
    // In that case onReady records a size of 0 by 0.
    public SimpleVideoReviewView reviewView;
    // Written by onConfigurationChanged and read only when setupReviewView picks a container. Any
    // positive value selects the 16:9 container and zero selects the 9:16 one. Since it starts at
    // 0, the first setup uses the vertical container unless a landscape change came first.
    public float previewAspectRatio = 0.0f;

    public int viewWidth;
    public int viewHeight;
    // Recording limit in milliseconds, passed to prepareRecording: 179000 is 179 seconds. Override
    // to change it.
    public long getMaxDuration() { return 179000L; }

    // Recorder callback that caches the preview size before resuming the recorder, so viewWidth
    // and viewHeight stay 0 when no review view exists.
    @Override
    public void onReady() {
        viewWidth = reviewView == null ? 0 : reviewView.getViewWidth();
        viewHeight = reviewView == null ? 0 : reviewView.getViewHeight();
        ShortVideoManager.getInstance().resumeRecording();
    }

    @Override
    public void onRecordStarted() {

    }

    @Override
    public void onSectionRecording(long l, long l1, int i) {

    }

    @Override
    public void onSectionIncreased(long l, long l1, int i) {

    }

    @Override
    public void onSectionDecreased(long l, long l1, int i) {

    }

    @Override
    public void onRecordStopped() {

    }

    @Override
    public void onRecordCompleted() {

    }

    @Override
    public void onProgressUpdate(float v) {

    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onDurationTooShort() {

    }

    @Override
    public void onSaveVideoSuccess(String s) {

    }

    @Override
    public void onSaveVideoFailed(int i) {

    }

    @Override
    public void onSaveVideoCanceled() {

    }

    // Rebuilds the preview from scratch. The container is emptied, a new review view is wrapped in
    // the container for the current orientation, and the recorder is prepared against it and
    // resumed. The screen is then kept on and audio focus is taken. It returns before preparing
    // anything if the layout has no video_review_container. Every grant in updatePermissionView
    // calls it, so repeated grants build a fresh view and call prepareRecording again.
    public void setupReviewView() {
        final FrameLayout reviewContainer = findViewById(R.id.video_review_container);
        if (reviewContainer == null) return;

        // Drops the preview from an earlier call so only one wrapper sits in the container.
        reviewContainer.removeAllViews();

        reviewView = new SimpleVideoReviewView(reviewContainer.getContext());

        if (previewAspectRatio > 0) {
            ShortVideoPreviewContainer previewContainer = new ShortVideoPreviewContainer(reviewContainer.getContext());
            previewContainer.addView(reviewView);
            reviewContainer.addView(previewContainer);
        } else {
            ShortVideoPreviewVerticalContainer previewContainer = new ShortVideoPreviewVerticalContainer(reviewContainer.getContext());
            previewContainer.addView(reviewView);
            reviewContainer.addView(previewContainer);
        }

        // prepareRecording runs before resumeRecording and receives the new review view and this
        // activity as listener, along with the subclass settings.
        ShortVideoManager manager = ShortVideoManager.getInstance();
        manager.prepareRecording(getMaxDuration(), reviewView, this, getVideoFilePath(), getRecordSectionCount(), getVideoConfig());
        manager.resumeRecording();
        keepScreenOn();
        requestAudioFocus();
    }

    // This and isRecordingPaused pass a ShortVideoManager flag straight through: this returns
    // isReady(), and isRecordingPaused returns isRecording(). onAudioFocusChange combines the two.
    public boolean isRecording() {
        return ShortVideoManager.getInstance().isReady();
    }

    public boolean isRecordingPaused() {
        return ShortVideoManager.getInstance().isRecording();
    }

    // Each check wraps this activity in a fresh PermissionRequester and asks PermissionChecker.
    // Nothing is cached, so every call queries again.
    public final boolean hasCameraPermission() {
        return PermissionChecker.isCameraGranted(new PermissionRequester(BaseShortVideoActivity.this));
    }

    public final boolean hasRecordAudioPermission() {
        return PermissionChecker.isRecordAudioGranted(new PermissionRequester(BaseShortVideoActivity.this));
    }

    public final boolean hasStoragePermission() {
        return PermissionChecker.isStorageGranted(new PermissionRequester(BaseShortVideoActivity.this));
    }

    // Grants only when camera, microphone and storage all pass. Any single missing permission
    // shows the no-permissions panel.
    public final void checkAllPermissions() {
        if (hasCameraPermission() && hasRecordAudioPermission() && hasStoragePermission()) {
            updatePermissionView(true);
        } else {
            updatePermissionView(false);
        }
    }

    // Stores the result, then hides the no-permissions panel or shows it with a Cancel handler
    // that finishes the activity and an Open handler that runs the check again. A grant also calls
    // setupReviewView, even when the panel is absent from the layout. A denial leaves any existing
    // preview and recorder as they are.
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
                            BaseShortVideoActivity.this.finish();
                        }
                    });
                }
                // open
                View open = c.findViewById(R.id.no_permissions_open);
                if (open != null) {
                    open.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recheckPermissionsFromSettings(BaseShortVideoActivity.this);
                        }
                    });
                }
            }
        }
        // Runs after the panel update, so the preview is built only on a grant and is rebuilt on
        // each one.
        if (grant) {
            setupReviewView();
        }
    }

    // The Open button's handler goes through this helper. It only re-runs checkAllPermissions on
    // the given activity and requests nothing itself.
    public static void recheckPermissionsFromSettings(BaseShortVideoActivity activity) {
        activity.checkAllPermissions();
    }

    // Only grants for camera, microphone or storage trigger a recheck. A denial goes to the base
    // class and is otherwise ignored, so the panel keeps its last state.
    @Override
    public void onPermissionResult(String permission, boolean isGranted) {
        super.onPermissionResult(permission, isGranted);
        if (Manifest.permission.CAMERA.equals(permission) || Manifest.permission.RECORD_AUDIO.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            if (isGranted) {
                checkAllPermissions();
            }
        }
    }

    // The layout is inflated through super.setContentView because this class's own setContentView
    // overloads throw. checkAllPermissions runs last, so on a grant the preview is built against
    // the inflated layout with media controls already set up.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(ToolbarType.HIDE);
        setBlackBackground();
        applyImmersiveFlags();
        hideSystemUi();
        super.setContentView(R.layout.activity_base_short_view);
        initMediaControls(this);
        checkAllPermissions();
    }

    // Only records the orientation and does not rebuild the preview. The new value takes effect on
    // the next setupReviewView call.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            previewAspectRatio = 1.2f;
        } else {
            previewAspectRatio = 0.0f;
        }
    }

    // Releases the shared media controls (only if this activity owns them) and destroys the
    // recorder. It then gives up the focus taken in requestAudioFocus and posts the keep-screen-on
    // removal, all before the base teardown.
    @Override
    public void onDestroy() {
        releaseMediaControls(this);
        ShortVideoManager.getInstance().destroyRecorder();
        abandonAudioFocus();
        clearKeepScreenOn();
        super.onDestroy();
    }

    // Skipped until permissions are granted, since the recorder is only prepared in
    // setupReviewView. onAudioFocusChange also reaches this with a null bundle.
    @Override
    public void onActivityPause(Bundle savedInstanceState) {
        super.onActivityPause(savedInstanceState);
        if (permissionsGranted) {
            ShortVideoManager.getInstance().pauseRecording();
        }
    }

    @Override
    public void onActivityResume(Bundle savedInstanceState) {
        super.onActivityResume(savedInstanceState);
        if (permissionsGranted) {
            ShortVideoManager.getInstance().resumeRecording();
        }
    }

    // Returns the base color only for four manufacturer strings combined with SDK levels below the
    // listed limits. On every other device it returns 0.
    @Override
    public int getStatusBarColor() {
        String manufacturer = Build.MANUFACTURER;
        int sdk = Build.VERSION.SDK_INT;
        if (("xiaomi".equalsIgnoreCase(manufacturer) && sdk < 24) ||
                ("meizu".equalsIgnoreCase(manufacturer) && sdk < 23) ||
                ("oppo".equalsIgnoreCase(manufacturer) && sdk < 23) ||
                ("vivo".equalsIgnoreCase(manufacturer) && sdk < 23)) {
            return super.getStatusBarColor();
        }
        return 0;
    }

    // Every public setContentView overload throws, so subclasses cannot replace the fixed layout;
    // onCreate calls the superclass version directly.
    @Override
    public void setContentView(int layoutResID) {
        throw new RuntimeException("setContentView 已被禁用");
    }

    @Override
    public void setContentView(View view) {
        throw new RuntimeException("setContentView 已被禁用");
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new RuntimeException("setContentView 已被禁用");
    }

    // Lays the window out edge to edge. On API 28 and later, content may extend into the display
    // cutout on short edges. On API 21 and later, the navigation bar gets a fixed color.
    // Translucent bar flags are then cleared, and on API 23 and later system UI flags are set. One
    // manufacturer below API 23 returns before any change, and one model string gets layout flags
    // only, so its bars are not hidden.
    public final void applyImmersiveFlags() {
        String manufacturer = Build.MANUFACTURER;
        int sdk = Build.VERSION.SDK_INT;
        if (("oppo".equalsIgnoreCase(manufacturer) && sdk < 23)) return;
        final Window window = getWindow();
        if (sdk >= 28) { // Android P
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        if (sdk >= 21) {
            window.setNavigationBarColor(0x11000000);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        if (sdk >= 23) {
            if ("EML-AL00".equalsIgnoreCase(Build.MODEL)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            } else {
                // IMMERSIVE_STICKY with FULLSCREEN and HIDE_NAVIGATION hides both bars; a swipe
                // brings them back only briefly.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    public final void setBlackBackground() {
        View root = getRootLayout();
        if (root != null) {
            root.setBackgroundColor(0xff000000);
        }
    }

    // Reapplies the immersive flags when either the fullscreen or the hide-navigation bit has been
    // cleared, then schedules itself again. For the one model skipped at the top, neither the
    // check nor the repeating post runs.
    public final void hideSystemUi() {
        if ("EML-AL00".equalsIgnoreCase(Build.MODEL)) return;
        final Window window = getWindow();
        if ((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN ||
                (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            applyImmersiveFlags();
        }
        final View root = getRootLayout();
        if (root != null) {
            // re-applies the hidden system bars every three seconds, until the screen is destroyed
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without the isDestroyed check the chain would keep reposting after
                    // onDestroy, because each hideSystemUi call posts the next one.
                    if (!isDestroyed()) onDelayedHideUi(BaseShortVideoActivity.this);
                }
            }, 3000);
        }
    }

    public static void onDelayedHideUi(BaseShortVideoActivity activity) {
        activity.hideSystemUi();
    }

    // Posting to the root view adds the flag on the UI thread after already queued work. Nothing
    // happens if the root layout is null. clearKeepScreenOn works the same way.
    public void keepScreenOn() {
        final View root = getRootLayout();
        if (root != null) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    Window window = BaseShortVideoActivity.this.getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    public void clearKeepScreenOn() {
        final View root = getRootLayout();
        if (root != null) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    Window window = BaseShortVideoActivity.this.getWindow();
                    if (window != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    // Requests gain focus twice, for the music and ring streams, with this activity as listener so
    // onAudioFocusChange receives later changes. abandonAudioFocus releases it with the same
    // listener.
    public void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(
                    BaseShortVideoActivity.this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            audioManager.requestAudioFocus(
                    BaseShortVideoActivity.this,
                    AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(BaseShortVideoActivity.this);
        }
    }

    // Regaining focus resumes through onActivityResume only when the manager is ready but not
    // recording. A permanent or transient loss pauses through onActivityPause. Both pass a null
    // bundle and are still gated by permissionsGranted. Ducking losses and other codes are
    // ignored.
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (isRecording() && !isRecordingPaused()) onActivityResume(null);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                onActivityPause(null);
                break;
            default:
                break;
        }
    }

    // Static state shared by all instances. initMediaControls creates each piece only if it is
    // absent, and releaseMediaControls tears it down only for the activity stored in
    // currentActivity.
    public static BaseActivity currentActivity;
    public static AudioManager audioManager;
    public static MediaSessionCompat mediaSession;
    public static ComponentName mediaButtonComponent;
    public static ShortVideoMediaControlReceiver mediaControlReceiver;
    // Used only as the identity for requesting and abandoning music focus in the static media
    // controls, which keeps that focus apart from the activity's own listener.
    public static final AudioManager.OnAudioFocusChangeListener ignoredFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    // Takes music focus and plays the load sound once. It routes media buttons to
    // ShortVideoMediaControlReceiver through a MediaSessionCompat on Lollipop and later, or
    // through registerMediaButtonEventReceiver before that, plus a high-priority
    // ACTION_MEDIA_BUTTON broadcast receiver. currentActivity becomes the owner when the session
    // is created, or on every call on older versions. Once a session exists, a later activity does
    // not take ownership.
    public static void initMediaControls(BaseActivity activity) {
        if (activity == null) return;
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            // Takes music focus with a listener that ignores every change; released with the
            // media controls.
            audioManager.requestAudioFocus(ignoredFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Any failure creating or starting the sound is swallowed so media setup continues; the
        // player releases itself when playback completes.
        try {
            MediaPlayer player = MediaPlayer.create(activity, R.raw.load);
            // released once the sound has played
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Throwable ignore) {}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Created once. While it exists, later calls skip this block and leave currentActivity
            // unchanged.
            if (mediaSession == null) {
                mediaSession = new MediaSessionCompat(activity, "ShortVideoMediaSessionCompat",
                        new ComponentName(activity.getPackageName(),
                                ShortVideoMediaControlReceiver.class.getName()), null);
                mediaSession.setCallback(mediaSessionCallback);
                mediaSession.setFlags(
                        MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
                mediaSession.setActive(true);
                currentActivity = activity;
            }
        } else {
            if (audioManager != null) {
                if (mediaButtonComponent == null) {
                    mediaButtonComponent = new ComponentName(activity.getPackageName(),
                            ShortVideoMediaControlReceiver.class.getName());
                }
                audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                currentActivity = activity;
            }
        }
        if (mediaControlReceiver == null) {
            IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
            // Priority 1000 places this receiver early in the ordered delivery of
            // ACTION_MEDIA_BUTTON broadcasts.
            mediaFilter.setPriority(1000);
            mediaControlReceiver = new ShortVideoMediaControlReceiver();
            activity.registerReceiver(mediaControlReceiver, mediaFilter);
        }
    }
    // Does nothing unless the activity is the recorded owner. It unregisters the broadcast
    // receiver with that activity, releases the session, and abandons music focus. audioManager
    // and mediaButtonComponent are cleared only when a button component exists, which happens only
    // on the pre-Lollipop path. On newer versions the cached AudioManager is kept for the next
    // init.
    public static void releaseMediaControls(BaseActivity activity) {
        if (activity == null) return;
        if (activity == currentActivity) {
            currentActivity = null;
            if (mediaControlReceiver != null) {
                activity.unregisterReceiver(mediaControlReceiver);
                mediaControlReceiver = null;
            }
            if (mediaSession != null) {
                mediaSession.release();
                mediaSession = null;
            }
            if (audioManager != null) audioManager.abandonAudioFocus(ignoredFocusChange);
            if (audioManager != null && mediaButtonComponent != null) {
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
                audioManager = null;
                mediaButtonComponent = null;
            }
        }
    }

    // Handles only key-down presses itself, passing them to a new ShortVideoMediaControlReceiver
    // with the application context from BaseApplication and returning true. Key-up events and
    // intents without a KeyEvent go to the default handling.
    public static final MediaSessionCompat.Callback mediaSessionCallback= new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent){
            final KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if(keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                new ShortVideoMediaControlReceiver().onReceive(BaseApplication.getApp(), mediaButtonEvent);
                return true;
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };
}
