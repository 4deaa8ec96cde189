/*
 * Builds a fixed layout in onCreateContentView, embeds the subclass's content in it, then in
 * onContentViewCreated registers for surface callbacks and connectivity broadcasts. The player and
 * the surface meet from either side: playVideo attaches the surface if it already exists, and
 * onSurfaceTextureAvailable attaches it to a player that already exists. Every player reports
 * through the shared playerListener, which forwards states to onVideoEvent and sizes to videoView.
 * Orientation changes toggle the content, the toolbar and window fullscreen. onDestroyView
 * unregisters the receiver and releases the player.
 */
package com.dalritec.core.media.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalritec.core.R;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.UIVideoView;

import unnamed.BaseFragment;
import unnamed.ConfigObservable;
import unnamed.PlaybackState;

/**
 * Player page: the video (a UIVideoView with the mask of controls from setVideoMaskView over it)
 * on top, the subclass's content from createContentView below it. Landscape hides the content
 * and lets the video fill the screen; back in landscape turns the screen to portrait. The player
 * reports its states to onVideoEvent as JSON (see PlaybackState).
 */
public abstract class BaseVideoPlayerFragment<Config extends ConfigObservable>
        extends BaseFragment<Config>
        implements TextureView.SurfaceTextureListener {

    /**
     * Null when no video is open; replaced by each full playVideo and set to null by
     * releasePlayer.
     */
    public PlaybackState videoPlayer;
    /**
     * Changed only by onOrientationChanged; read by onBackPressed and when the content view is set
     * up.
     */
    public boolean isPortrait = true;
    /**
     * URL of the last full open; releasePlayer keeps it, and playVideo compares the next URL
     * against it.
     */
    public String videoPath;
    public FrameLayout videoContainer;
    public FrameLayout contentContainer;
    public FrameLayout videoMaskContainer;
    public UIVideoView videoView;
    /**
     * Wraps the TextureView's texture; created when the texture becomes available, released and
     * cleared when it is destroyed.
     */
    public Surface surface;
    public TextView errorView;
    public BroadcastReceiver networkReceiver;
    /**
     * Last connectivity seen, so the receiver can tell a loss from any other broadcast.
     */
    public boolean networkConnected;

    /**
     * Shared by every player this fragment creates, so replacing the player needs no re-wiring.
     */
    public final PlaybackState.Listener playerListener = new PlaybackState.Listener() {
        @Override
        public void onStateChanged(String json) {
            onVideoEvent(json);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // The player may report a size after the view is destroyed, hence the null check.
            if (videoView != null) {
                videoView.setVideoSize(width, height);
            }
        }
    };

    /**
     * Final, so subclasses add their content only through createContentView and the container
     * fields are always assigned here.
     */
    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_video_player, container, false);
        videoContainer = view.findViewById(R.id.video_content);
        videoView = view.findViewById(R.id.video_view);
        videoMaskContainer = view.findViewById(R.id.video_mask_container);
        contentContainer = view.findViewById(R.id.content_container);

        // The container is passed only as the parent for layout params; the view is added below
        // with MATCH_PARENT, after any children from the layout are removed.
        View contentView = createContentView(inflater, contentContainer, savedInstanceState);
        if (contentView != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /**
     * The content under the video.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // isPortrait starts true, so the height may follow the video until the first rotation.
        videoView.setHeightChangable(isPortrait);
        videoView.setSurfaceTextureListener(this);

        // Sampled before registering, so the first broadcast is compared against a real starting
        // state.
        networkConnected = isNetworkAvailable();
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = isNetworkAvailable();
                // Only a connected-to-disconnected change is reported. For example, connected true
                // and then a broadcast with no network calls onNetworkDisconnected once; later
                // offline broadcasts see false and stay quiet; a reconnect only updates the flag.
                if (networkConnected && !connected) {
                    onNetworkDisconnected();
                }
                networkConnected = connected;
            }
        };
        // Unregistered in onDestroyView; the receiver is kept in a field for that.
        view.getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroyView() {
        // The field is cleared so a later call does not unregister the same receiver twice.
        if (networkReceiver != null && getContext() != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        releasePlayer();
        super.onDestroyView();
    }

    public abstract String getTitleText();

    /**
     * Whether the toolbar shows after a rotation.
     */
    public abstract boolean isToolbarVisible();

    // ================================================================================= player

    /**
     * Plays url from its start. The URL already open and not yet ended is only (re)started.
     */
    public void playVideo(String url) {
        // Nothing happens for an empty URL or a detached fragment (no context).
        if (TextUtils.isEmpty(url)) return;
        Context context = getContext();
        if (context == null) return;
        // Only a player for this exact URL is reused. The same URL while preparing, or prepared
        // and not completed, is only started. The same URL after completion, or any other URL,
        // goes through a full reopen from the start.
        if (url.equals(videoPath) && videoPlayer != null) {
            int state = videoPlayer.getState();
            // && binds tighter than ||, so this reads PREPARING, or (prepared and not COMPLETED).
            if (state == PlaybackState.STATE_PREPARING || videoPlayer.isPrepared() && state != PlaybackState.STATE_COMPLETED) {
                videoPlayer.start();
                return;
            }
        }
        // The old player is released before videoPath and videoPlayer are replaced, so two players
        // never coexist.
        releasePlayer();
        videoPath = url;
        videoPlayer = new PlaybackState(playerListener);
        // Without a surface yet, onSurfaceTextureAvailable attaches it when the texture appears.
        if (surface != null) {
            videoPlayer.setSurface(surface);
        }
        videoPlayer.open(context, url);
    }

    public void pauseVideo() {
        // This and the other control methods do nothing when no player is open.
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    public void seekVideoTo(int ms) {
        if (videoPlayer != null) {
            videoPlayer.seekTo(ms);
        }
    }

    /**
     * 1 is normal speed. It holds for the current video only.
     */
    public void setVideoSpeed(float speed) {
        if (videoPlayer != null) {
            videoPlayer.setSpeed(speed);
        }
    }

    /**
     * Stop, then release; clearing the field turns every later control call into a no-op, while
     * videoPath is kept.
     */
    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    public boolean isVideoPrepared() {
        return videoPlayer != null && videoPlayer.isPrepared();
    }

    /**
     * The player's states as JSON: {"type", "duration", "position"}.
     */
    public void onVideoEvent(String json) {
    }

    /**
     * The controls shown over the video; a new mask replaces the old one.
     */
    public void setVideoMaskView(View maskView) {
        // Cleared first, so passing null just removes the current mask.
        videoMaskContainer.removeAllViews();
        if (maskView != null) {
            videoMaskContainer.addView(maskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    // ================================================================================= network

    /**
     * Whether a permission the player may need is granted; the base needs none of its own.
     */
    public boolean hasPermission(int permissionType) {
        // Default for subclasses to override; the base reports every permission as granted.
        return true;
    }

    public boolean isMobileNetwork() {
        Context context = getContext();
        // False when detached; otherwise compares BaseActivity.getNetworkType with TYPE_MOBILE.
        return context != null && BaseActivity.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The connection was lost.
     */
    public void onNetworkDisconnected() {
        // Default reaction to a lost connection; an override replaces this pause.
        pauseVideo();
    }

    // ================================================================================= page

    /**
     * A message in the middle of the page, e.g. when the page could not be loaded.
     */
    public void showErrorView(String msg) {
        // The error view goes into the root container and is created once, then reused; nothing is
        // shown without a root.
        ViewGroup root = getRootContainer();
        if (root == null) return;
        if (errorView == null) {
            errorView = new TextView(root.getContext());
            errorView.setGravity(Gravity.CENTER);
            errorView.setTextColor(0xFF999999);
            errorView.setTextSize(15);
            root.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the view without removing it, so the next showErrorView only updates and shows it
     * again.
     */
    public void hideErrorView(String msg) {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHide(Bundle bundle) {
        // Hiding pauses playback; nothing here resumes it when the page shows again.
        super.onHide(bundle);
        pauseVideo();
    }

    /**
     * Not in portrait, back turns the screen to portrait instead of leaving.
     */
    @Override
    public boolean onBackPressed() {
        if (!isPortrait) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // true consumes the back press, so the page stays open while it turns to portrait.
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The video height follows the video only outside landscape.
        if (videoView != null) {
            videoView.setHeightChangable(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
        }
        onOrientationChanged(newConfig);
    }

    /**
     * Landscape: content hidden, video fullscreen, toolbar as isToolbarVisible says.
     */
    public void onOrientationChanged(Configuration config) {
        // Any orientation other than landscape, including undefined, counts as portrait.
        isPortrait = config.orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (contentContainer != null) {
            contentContainer.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        }
        // isToolbarVisible is asked again on every change, so a subclass can answer differently
        // per orientation.
        if (isToolbarVisible()) {
            setToolbarTitle(getTitleText());
            showToolbar();
        } else {
            hideToolbar();
        }
        Activity activity = getActivity();
        if (activity != null) {
            // Portrait clears window fullscreen and landscape sets it, so the two branches must
            // stay paired.
            if (isPortrait) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    // ================================================================================= surface

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface is made for each new texture and attached to a player that already exists.
        surface = new Surface(surfaceTexture);
        if (videoPlayer != null) {
            videoPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Without a surface the player is stopped and released.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released before the surface, so it stops using the surface first; the next
        // playVideo starts a new player.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
