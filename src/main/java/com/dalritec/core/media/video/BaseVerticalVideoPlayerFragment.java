/*
 * A base fragment for vertical video playback. It inflates a fixed layout that holds a video view
 * and a container for optional subclass content. It wraps a PlaybackState player in null-guarded
 * start, pause and release calls, and it never creates the player itself; it only reads the field.
 * Showing the fragment starts a player only if it is prepared, and hiding it pauses a player only
 * if it is playing, each gated by an overridable flag. An orientation change switches between
 * portrait, with content, a top toolbar and a window that is not fullscreen, and landscape, with
 * content hidden, a floating toolbar and a fullscreen window. When the video surface is destroyed,
 * the player is released.
 */
package com.dalritec.core.media.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalritec.core.R;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.UIVideoView;

import unnamed.BaseFragment;
import unnamed.ConfigObservable;
import unnamed.PlaybackState;

public abstract class BaseVerticalVideoPlayerFragment<Config extends ConfigObservable>
        extends BaseFragment<Config>
        implements TextureView.SurfaceTextureListener {

    public FrameLayout contentContainer;
    public FrameLayout globalMaskContainer;
    public UIVideoView videoView;
    public PlaybackState player;
    public String videoPath;
    /**
     * Recomputed by onOrientationChanged; onBackPressed reads it to decide whether back returns
     * the screen to portrait.
     */
    public boolean isPortrait = true;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    public boolean surfaceReady = false;

    public final void startPlayer() {
        if (player != null) {
            player.start();
        }
    }

    public final void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    public final void releasePlayer() {
        if (player != null) {
            // The player is stopped before release, and both fields are cleared afterwards, so
            // later start, pause or release calls do nothing until a new player is assigned.
            player.stop();
            player.release();
            player = null;
            videoPath = null;
        }
    }

    public final void startPlayerIfPrepared() {
        if (player != null) {
            int state = player.getState();
            // Playback starts only when the player is prepared. Every other state is left unchanged.
            if (state == PlaybackState.STATE_PREPARED) {
                // This goes through play() rather than startPlayer(), so a subclass override of
                // play() takes effect here too.
                play();
            }
        }
    }

    public final void pausePlayerIfPlaying() {
        if (player != null) {
            int state = player.getState();
            // Pauses only when the player is playing, so a player in any other state is not touched.
            if (state == PlaybackState.STATE_PLAYING) {
                // This goes through the overridable pause(), like play() above.
                pause();
            }
        }
    }

    //播放视频
    public void play() {
        startPlayer();
    }

    //停止播放
    public void stopPlayback() {
        // This releases rather than stops, so player and videoPath become null and playback cannot
        // resume without a new player.
        releasePlayer();
    }

    public void pause() { pausePlayer(); }

    /**
     * 非竖屏时切回竖屏并返回true，竖屏时交给父类处理
     */
    @Override
    public boolean onBackPressed() {
        if (isPortrait) {
            return super.onBackPressed();
        } else {
            // Back is consumed whenever the screen is not in portrait, even if no activity is
            // attached.
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before createContentView runs, so the subclass hook can already
        // use videoView and the containers.
        View view = inflater.inflate(R.layout.fragment_base_video_player_vertical, container, false);
        globalMaskContainer = view.findViewById(R.id.video_global_mask_container);
        contentContainer = view.findViewById(R.id.content_container);
        videoView = view.findViewById(R.id.video_view);

        View contentView = createContentView(inflater, container, savedInstanceState);
        if (contentView != null) {
            // Existing children are dropped, and the subclass view fills the width with its own
            // height; a null result leaves the container as inflated.
            contentContainer.removeAllViews();
            contentContainer.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        return view;
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public abstract String getVideoTitle();

    public abstract boolean isFullScreenSupported();

    public boolean shouldPlayOnStart() {
        return true;
    }

    public boolean shouldPlayOnResume() {
        return true;
    }

    @Override
    public void onShow(Bundle savedInstanceState) {
        if (shouldPlayOnStart()) {
            startPlayerIfPrepared();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            // Passes true only for portrait; the call to onOrientationChanged after it updates the
            // toolbar, the window flags and the content visibility.
            videoView.setHeightChangable(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
        onOrientationChanged(newConfig);
    }

    public void onOrientationChanged(Configuration config) {
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        isPortrait = config.orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (contentContainer != null) {
            contentContainer.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        }

        if (isPortrait) {
            //竖屏
            setToolbarType(BaseActivity.ToolbarType.TOP);
            setToolbarBackground(new ColorDrawable(getResources().getColor(R.color.color_base_bar)));
            setToolbarTitle(getVideoTitle());
            // In portrait the toolbar shows only when full screen is supported; in landscape it
            // always shows.
            if (isFullScreenSupported()) {
                showToolbar();
            } else {
                hideToolbar();
            }
            Activity activity = getActivity();
            if (activity != null) {
                // This undoes the fullscreen flag that the landscape branch sets.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            //横屏全屏
            setToolbarType(BaseActivity.ToolbarType.FLOAT);
            setToolbarBackground(new ColorDrawable(getResources().getColor(R.color.color_base_bar_hint)));
            setToolbarTitle("");
            showToolbar();
            Activity activity = getActivity();
            if (activity != null) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        surfaceReady = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceReady = false;
        // Returning true lets TextureView release the SurfaceTexture itself after the player has
        // been released.
        stopPlayback();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onHide(Bundle savedInstanceState) {
        // Hiding pauses only when shouldPlayOnResume is true, so a subclass that returns false
        // keeps playing while hidden.
        if (shouldPlayOnResume()) {
            pausePlayerIfPlaying();
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // The null guard covers a layout without R.id.video_view; without the listener,
        // surfaceReady never changes and surface loss never releases the player.
        if (videoView != null) {
            videoView.setSurfaceTextureListener(this);
        }
    }
}
