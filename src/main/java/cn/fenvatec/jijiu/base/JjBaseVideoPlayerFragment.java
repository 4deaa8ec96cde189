/*
 * Wraps the parent video player with an overlay mask that holds play/pause, fullscreen, a seek
 * bar, a drag-to-seek area, a speed picker, and loading and network views. onContentViewCreated
 * prepares icons and the window, inflates the mask, and binds it through initViews. It then uses a
 * stored download-id check to choose between showing the controls directly and showing the
 * no-network or mobile-data tip layouts; the same check recurs in onNetworkChanged,
 * onNetworkDisconnected and the drag listener. Player state arrives as JSON strings in
 * onVideoEvent, which drives the icons, progress, time text, keep-screen-on and a four-second
 * auto-hide timer. Orientation changes set isPortrait, which fullscreen state, window flags and
 * notch padding all read.
 */
package cn.fenvatec.jijiu.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.YLJijiuApplication;
import cn.fenvatec.jijiu.result.SpeedResult;
import cn.fenvatec.jijiu.ui.VideoPlayPositionTouchView;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.video.BaseVideoPlayerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotchHelper;
import unnamed.SearchToolbarHelper;
import unnamed.WebHost;
import unnamed.OnVideoPlayPositionTouchChangeListener;
import unnamed.PlaybackState;

/**
 * 视频播放fragment基类
 */
public abstract class JjBaseVideoPlayerFragment extends BaseVideoPlayerFragment<WebHost> {

    public View maskView; // 控制面板
    public Timer hideTimer; // 隐藏控制面板计时器
    public RelativeLayout noNetworkContainer; // 视频无网络背景
    public View networkTipContainer; // 播放器网络提示
    public View loadingContainer; // 播放器加载动画

    public Drawable playIcon; // 播放图标
    public Drawable pauseIcon; // 暂停图标
    public Drawable fullscreenIcon; // 全屏图标
    public Drawable exitFullscreenIcon; // 退出全屏图标

    public TextView timeText; // 播放时间
    public TextView touchTimeText; // 快进时间
    public SeekBar progressBar; // 拖动进度条

    /**
     * Set true by the PrepareStart event and reset to false at the start of every playVideo call;
     * showVideoLayout shows the loading view only after a prepare has begun.
     */
    public boolean prepareStarted; // 准备事件是否已触发
    /**
     * True only while the most recent event was Completed; onVideoEvent resets it to false for
     * every other event type.
     */
    public boolean completed; // 播放是否完成
    /**
     * The speed fields are looked up in initViews. speedViews, speedValues and speedResults share
     * one index order, from 1x up to 2x, so index i in one array always refers to the same speed
     * in the others.
     */
    public View speedLayout;
    public View speed2Text;
    public View speed1_5Text;
    public View speed1_25Text;
    public View speed1Text;
    public View[] speedViews = new View[4];
    public float[] speedValues = new float[]{1, 1.25f, 1.5f, 2};
    /**
     * Holds exactly four entries after initViews, and at most one is selected at a time; replay
     * and the speed panel find the current speed by scanning for the selected entry.
     */
    public List<SpeedResult> speedResults = new ArrayList<>();
    public TextView speedButton;
    /**
     * Starts from the static YLJijiuApplication.appReady, so a choice made in an earlier fragment
     * carries over. When it is false on mobile data, showNetworkTipLayout shows the tip and drag
     * seeking is ignored. Cancel sets it false, and the tip's continue button sets it true.
     */
    public boolean userPaused;

    @Override
    public boolean hasPermission(int permissionType) {
        return true;
    }

    /**
     * Seeks only for user drags. updateProgress calls setProgress with fromUser false, so a
     * progress tick never feeds back into seekVideoTo.
     */
    public SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                seekVideoTo(progress);
                updateTimeText(progress, seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pauseVideo();
            showControls();
            if(touchTimeText != null && seekBar.getMax() > 0){
                touchTimeText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            resumeVideo();
            scheduleHideControls();
            if(touchTimeText != null) {
                touchTimeText.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The early return in both callbacks uses the same condition under which onContentViewCreated
     * shows the network tip: a non-empty download id that SearchToolbarHelper does not contain, on
     * mobile data, with userPaused false. In that state drag gestures do nothing.
     */
    public OnVideoPlayPositionTouchChangeListener touchChangeListener = new OnVideoPlayPositionTouchChangeListener() {
        @Override
        public void onPositionDragEnded() {
            if (!TextUtils.isEmpty(SP.getInstance2().getDownLoadId()) && !SearchToolbarHelper.containsItem(SP.getInstance2().getDownLoadId())
                    && isMobileNetwork() && !userPaused) {
                return;
            }
            // Resumes only if the drag paused playback; if the player was idle or stopped, ending
            // a drag changes nothing.
            if (isPaused()) {
                resumeVideo();
                scheduleHideControls();
                if(touchTimeText != null) {
                    touchTimeText.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onPositionDragged(float distance, int maxDistance) {
            if (!TextUtils.isEmpty(SP.getInstance2().getDownLoadId()) && !SearchToolbarHelper.containsItem(SP.getInstance2().getDownLoadId())
                    && isMobileNetwork() && !userPaused) {
                return;
            }
            // Drags seek only while the player is playing or paused, and they pause it so that the
            // controls and the time label stay up.
            if (isPlaying() || isPaused()) {
                pauseVideo();
                showControls();
                if(touchTimeText != null) {
                    touchTimeText.setVisibility(View.VISIBLE);
                }

                // 滑动距离占总控件宽度百分比 * 总时长 = 前进或后退总时间
                float percent = distance / maxDistance;
                // Example: a distance of 150 over a maxDistance of 1000, with a 600000 ms
                // duration, gives percent 0.15 and seekTime 90000. The target is then current
                // position + 90000 ms; a negative distance seeks backward by the same rule.
                int seekTime = (int) (percent * getDuration());
                int targetPosition = getPosition() + seekTime;

                // 控制快进或快退
                seekVideoTo(targetPosition);
                // Moves the bar and the labels at once instead of waiting for the next Playing
                // event, so the drag shows immediate feedback.
                updateProgress(targetPosition, getDuration());
                updateTimeText(targetPosition, getDuration());
            }
        }
    };

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        super.onContentViewCreated(contentView, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.FLOAT);
        // Color 0 is fully transparent, so the floating toolbar overlays the video without a
        // background.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        setToolbarBackground(colorDrawable);
        applyWhiteNavigationIcon();
        videoContainer.setBackgroundColor(Color.WHITE);
        userPaused = YLJijiuApplication.appReady;

        // 播放相关图标预制
        playIcon = getResources().getDrawable(R.drawable.video_icon_play);
        // Bounds are set to the intrinsic size so the drawables can be placed directly wherever
        // explicit bounds are needed.
        playIcon.setBounds(0, 0, playIcon.getIntrinsicWidth(), playIcon.getIntrinsicHeight());
        pauseIcon = getResources().getDrawable(R.drawable.video_icon_pause);
        pauseIcon.setBounds(0, 0, pauseIcon.getIntrinsicWidth(), pauseIcon.getIntrinsicHeight());
        fullscreenIcon = getResources().getDrawable(R.drawable.video_icon_fullscreen);
        fullscreenIcon.setBounds(0, 0, fullscreenIcon.getIntrinsicWidth(), fullscreenIcon.getIntrinsicHeight());
        exitFullscreenIcon = getResources().getDrawable(R.drawable.video_icon_contract);
        exitFullscreenIcon.setBounds(0, 0, exitFullscreenIcon.getIntrinsicWidth(), exitFullscreenIcon.getIntrinsicHeight());

        // 控制状态栏 让视频内容不被状态栏影响
        setupWindowForVideo();

        // 播放器布局背景色设置
        FragmentActivity parentActivity = getActivity();
        if (parentActivity != null && parentActivity instanceof BaseActivity) {
            View root = ((BaseActivity) parentActivity).findViewById(R.id.root);
            if (root != null) {
                root.setBackgroundResource(R.color.base_background_color);
            }
        }

        if (parentActivity != null && parentActivity instanceof BaseActivity) {
            ((BaseActivity) parentActivity).disableSwipeBack();
        }

        // 播放蒙版layout准备及初始化
        maskView = LayoutInflater.from(contentView.getContext()).inflate(R.layout.view_video_detail_mask, (ViewGroup) contentView, false);
        setVideoMaskView(maskView); // 设置播放控制蒙版

        // 播放相关事件及ui初始化
        noNetworkContainer = (RelativeLayout) maskView.findViewById(R.id.video_nonetwork_container);
        initViews();
        // An empty state makes the icon depend only on isPlaying(), which before playback selects
        // the play icon.
        updatePlayIcon("");
        updateFullscreenIcon();

        // 播放未开始时隐藏停止提示
        View stopTip = maskView.findViewById(R.id.play_stop_tip);
        if (stopTip != null) {
            stopTip.setVisibility(View.INVISIBLE);
        }

        // 初始化播放按钮为隐藏状态
        View playOperator = maskView.findViewById(R.id.play_operator);
        if (playOperator != null) {
            playOperator.setVisibility(View.INVISIBLE);
        }

        // 重播按钮事件添加
        View replayView = maskView.findViewById(R.id.video_replay);
        if (replayView != null) {
            replayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // replay starts playback again, so the loop reapplies the speed of the
                    // currently selected entry to the new session.
                    replay();
                    // 处理当前speed 倍速播放
                    for (int i = 0; i < speedResults.size(); i++) {
                        if (speedResults.get(i).isSelect()) {
                            setVideoSpeed(speedResults.get(i).getSpeed());
                        }
                    }
                }
            });
        }

        // 判断是否启用流量及网络判断
        if (TextUtils.isEmpty(SP.getInstance2().getDownLoadId()) || SearchToolbarHelper.containsItem(SP.getInstance2().getDownLoadId())) {
            // 显示播放控制面板
            if (playOperator != null) {
                playOperator.setVisibility(View.VISIBLE);
            }
            // 显示播放控制蒙版
            showControlsAndHideNetworkTip();
            // 隐藏无网络背景
            hideNetworkViews();
        } else {
            // 显示无网络背景
            showVideoLayout();
            // 判断是否显示网络提示
            showNetworkTipLayout();
        }

        // Applies notch padding only after the window insets are available; see
        // applyImmersiveWhenReady.
        applyImmersiveWhenReady();
    }

    /**
     * Started and Resumed force the pause icon even if the player does not yet report that it is
     * playing. Any other state, including an empty one, falls back to isPlaying().
     */
    public void updatePlayIcon(String eventState) {
        if (maskView == null) {
            return;
        }
        ImageView imageView = (ImageView) maskView.findViewById(R.id.play_action);
        if (imageView == null) {
            return;
        }
        // The state strings must match the event types that onVideoEvent passes in.
        boolean play = "Started".equals(eventState) || "Resumed".equals(eventState);
        Drawable icon = isPlaying() || play ? pauseIcon : playIcon;
        imageView.setImageDrawable(icon);
    }

    public void updateFullscreenIcon() {
        if (maskView == null) {
            return;
        }
        ImageView imageView = (ImageView) maskView.findViewById(R.id.fullscreen_action);
        if (imageView == null) {
            return;
        }
        Drawable icon = isFullscreen() ? exitFullscreenIcon : fullscreenIcon;
        imageView.setImageDrawable(icon);
    }

    /**
     * Fullscreen means landscape here. isPortrait changes only in onOrientationChanged, so the
     * value updates after the rotation has happened, not when it is requested.
     */
    public boolean isFullscreen() {
        return !isPortrait;
    }

    /**
     * Clears the translucent status flag, lets content lay out under the status bar with stable
     * insets, makes the status bar transparent on API 21+, and hides the action bar. This only
     * works when the host is a BaseActivity.
     */
    public void setupWindowForVideo() {
        FragmentActivity parentActivity = getActivity();
        if (parentActivity != null && parentActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) parentActivity;
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            // 处理播放器Toolbar
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    /**
     * Each call restarts the countdown. showControls cancels the previous Timer before a new one
     * is created, so only the newest timer can fire hideControls.
     */
    public void scheduleHideControls() {
        showControls();
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (maskView == null) {
                    return;
                }
                // TimerTask runs on the Timer's background thread, so the hide is posted to
                // maskView to run on the UI thread.
                maskView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideControls();
                    }
                });
            }
        }, 4000);
    }

    /**
     * Looks up and binds every control inside maskView; it must run after maskView is set.
     */
    public void initViews() {
        if (maskView == null) {
            return;
        }

        // 网络提示初始化
        networkTipContainer = maskView.findViewById(R.id.network_tip_container);
        if (networkTipContainer != null) {
            networkTipContainer.setVisibility(View.GONE);
        }

        // 加载动画初始化
        loadingContainer = maskView.findViewById(R.id.loading_container);
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.INVISIBLE);
        }

        // 中心位置点击事件（拖动进度条事件）
        VideoPlayPositionTouchView playPositionTouchView = (VideoPlayPositionTouchView) maskView.findViewById(R.id.play_position_touch);
        if (playPositionTouchView != null) {
            // This view takes both drag-to-seek gestures and taps; a tap toggles the controls.
            playPositionTouchView.setOnVideoPlayPositionTouchChangeListener(touchChangeListener);
            playPositionTouchView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleControls();
                        }
                    });
        }

        // 倍速播放事件
        speedLayout = maskView.findViewById(R.id.ll_speed);
        speed2Text = maskView.findViewById(R.id.tv_speed_2);
        speed1_5Text = maskView.findViewById(R.id.tv_speed_1_5);
        speed1_25Text = maskView.findViewById(R.id.tv_speed_1_25);
        speed1Text = maskView.findViewById(R.id.tv_speed_1);
        // The assignment order matches speedValues {1, 1.25, 1.5, 2}; the selectSpeed indexes in
        // the click handlers below depend on it.
        speedViews[0] = speed1Text;
        speedViews[1] = speed1_25Text;
        speedViews[2] = speed1_5Text;
        speedViews[3] = speed2Text;
        // Each call refills speedResults with four entries, and index 0 (1x) starts selected.
        speedResults.clear();
        for (int i = 0; i < 4; i++) {
            SpeedResult result = new SpeedResult();
            if(i==0){
                result.setSelect(true);
            }else{
                result.setSelect(false);
            }
            result.setView(speedViews[i]);
            result.setSpeed(speedValues[i]);
            speedResults.add(result);
        }

        // 进度拖动事件
        progressBar = (SeekBar) maskView.findViewById(R.id.progress_action);
        if (progressBar != null) {
            // Progress drags feed progressChangeListener; the max is the duration in ms, set by
            // updateProgress.
            progressBar.setOnSeekBarChangeListener(progressChangeListener);
        }

        speed1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSpeed(0);
            }
        });

        speed1_25Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSpeed(1);
            }
        });

        speed1_5Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSpeed(2);
            }
        });

        speed2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSpeed(3);
            }
        });

        speedButton = (TextView) maskView.findViewById(R.id.btn_speed);
        if (speedButton != null) {
            speedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the panel highlights only the selected entry. The others keep the
                    // transparent background that selectSpeed gave them.
                    speedLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < speedResults.size(); i++) {
                        if (speedResults.get(i).isSelect()) {
                            speedViews[i].setSelected(true);
                            speedViews[i].setBackgroundResource(R.drawable.speed_select_bg);
                        }
                    }


                }
            });
        }

        // 播放时间
        timeText = (TextView) maskView.findViewById(R.id.play_time);

        // 快进时间
        touchTimeText = (TextView) maskView.findViewById(R.id.play_position_touch_time);
        if(touchTimeText != null){
            touchTimeText.setVisibility(View.INVISIBLE);
        }

        // 播放/暂停事件
        View playAction = maskView.findViewById(R.id.play_action);
        if (playAction != null) {
            playAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playing leads to pause. Paused on mobile data with userPaused false shows
                    // the tip, which pauses and returns true, so resume happens only if the tip
                    // returns false, for example with an empty play URL. Any other paused case
                    // resumes. Idle goes through the overridden playVideo.
                    if (isPlaying()) {
                        pauseVideo();
                    } else if (isPaused()) {
                        if (isMobileNetwork()) {
                            if (!userPaused) {
                                if (!showNetworkTipLayout()) {
                                    resumeVideo();
                                }
                            } else {
                                resumeVideo();
                            }
                        } else {
                            resumeVideo();
                        }
                    } else {
                        playVideo(getPlayUrl());
                    }
                }
            });
        }

        // 全屏事件
        View fullscreenAction = maskView.findViewById(R.id.fullscreen_action);
        if (fullscreenAction != null) {
            fullscreenAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the orientation is requested here. isPortrait, the icon, the window
                    // flags and the padding all change later in onOrientationChanged, and the
                    // speed button is shown only in landscape.
                    if (isFullscreen()) { // 全屏时切换为竖屏
                        if (speedButton != null) {
                            speedButton.setVisibility(View.GONE);
                        }
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    } else { // 半屏时切换为横屏
                        if (speedButton != null) {
                            speedButton.setVisibility(View.VISIBLE);
                        }
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Example: selectSpeed(2) selects 1.5, applies it to the player, and sets the button text to
     * "1.5X"; index 0 gives "1.0X" because a float is concatenated. It also resumes a paused
     * video, so picking a speed always continues playback.
     */
    public void selectSpeed(int i) {
        for (int j = 0; j < speedResults.size(); j++) {
            if (j == i) {
                speedViews[i].setBackgroundResource(R.drawable.speed_select_bg);
                speedViews[i].setSelected(true);
                speedResults.get(j).setSelect(true);
                setVideoSpeed(speedResults.get(j).getSpeed());
                speedButton.setText(speedResults.get(j).getSpeed() + "X");
                if (isPaused()) {
                    resumeVideo();
                }
            } else {
                speedViews[j].setBackgroundColor(Color.TRANSPARENT);
                speedResults.get(j).setSelect(false);
                speedViews[j].setSelected(false);
            }
        }
    }

    /**
     * Goes through the overridden playVideo, so the network checks and the prepareStarted reset
     * apply to a replay as well.
     */
    public void replay() {
        playVideo(getPlayUrl());
    }

    /**
     * These four accessors return 0 or false while videoPlayer is null, so callers can use them
     * before the player exists.
     */
    public int getDuration() {
        return videoPlayer == null ? 0 : videoPlayer.getDuration();
    }

    public int getPosition() {
        return videoPlayer == null ? 0 : videoPlayer.getPosition();
    }

    public boolean isPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    public boolean isPaused() {
        return videoPlayer != null && videoPlayer.getState() == PlaybackState.STATE_PAUSED;
    }

    /**
     * Cancels any pending auto-hide, then posts the visibility changes to the mask and the
     * toolbar. In portrait on a window without a notch, it resets the system UI flags without
     * FULLSCREEN so the status bar returns along with the controls.
     */
    public void showControls() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (maskView == null) {
            return;
        }

        final View topGradientBg = maskView.findViewById(R.id.top_gradient_bg);
        final View playOperator = maskView.findViewById(R.id.play_operator);

        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (topGradientBg != null) {
                    topGradientBg.setVisibility(View.VISIBLE);
                }
                if (playOperator != null) {
                    playOperator.setVisibility(View.VISIBLE);
                }
            }
        });

        final FragmentActivity parentActivity = getActivity();
        if (parentActivity != null && parentActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) parentActivity;
            final Toolbar toolbar = activity.getToolbar();
            if (toolbar != null) {
                toolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        if (isPortrait) {
            Window window = parentActivity == null ? null : parentActivity.getWindow();
            if (window != null && !NotchHelper.getInstance().hasNotch(window)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    public void hideControls() {
        hideControlsAnimated(false);
    }

    /**
     * When immediately is true, the controls are hidden at once (toggleControls uses this);
     * otherwise they fade out over 500 ms. Either way the speed panel is closed and a pending hide
     * timer is cancelled.
     */
    public void hideControlsAnimated(boolean immediately) {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (maskView == null) {
            return;
        }

        // 隐藏倍速布局
        if (speedLayout != null) {
            speedLayout.setVisibility(View.GONE);
        }

        // The mirror of showControls: in portrait without a notch, FULLSCREEN is added so the
        // status bar hides along with the controls.
        if (isPortrait) {
            Activity activity = getActivity();
            Window window = activity == null ? null : activity.getWindow();
            if (window != null && !NotchHelper.getInstance().hasNotch(window)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        final View topGradientBg = maskView.findViewById(R.id.top_gradient_bg);
        final View playOperator = maskView.findViewById(R.id.play_operator);

        if (immediately) {
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (topGradientBg != null) {
                        topGradientBg.setVisibility(View.INVISIBLE);
                    }
                    if (playOperator != null) {
                        playOperator.setVisibility(View.INVISIBLE);
                    }
                }
            });

            FragmentActivity parentActivity = getActivity();
            if (parentActivity != null && parentActivity instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) parentActivity;
                final Toolbar toolbar = activity.getToolbar();
                if (toolbar != null) {
                    toolbar.post(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        } else {
            // Visibility is set to INVISIBLE when the fade starts. A parent still draws a child
            // whose animation is running, so the 500 ms fade stays visible and the view remains
            // hidden afterwards.
            AlphaAnimation alphaAnimationTopGradientBg = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimationTopGradientBg.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnimationTopGradientBg.setDuration(500);
            alphaAnimationTopGradientBg.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (topGradientBg != null) {
                        topGradientBg.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            AlphaAnimation alphaAnimationPlayOperator = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimationPlayOperator.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnimationPlayOperator.setDuration(500);
            alphaAnimationPlayOperator.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (playOperator != null) {
                        playOperator.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The fades are started in a post so they run on the UI thread after the listeners are
            // attached.
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (topGradientBg != null) {
                        topGradientBg.startAnimation(alphaAnimationTopGradientBg);
                    }
                    if (playOperator != null) {
                        playOperator.startAnimation(alphaAnimationPlayOperator);
                    }
                }
            });

            FragmentActivity parentActivity = getActivity();
            if (parentActivity != null && parentActivity instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) parentActivity;
                final Toolbar toolbar = activity.getToolbar();
                if (toolbar != null) {
                    // The toolbar gets its own fade with the same 500 ms timing so it disappears
                    // together with the mask.
                    AlphaAnimation alphaAnimationToolbar = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimationToolbar.setInterpolator(new AccelerateDecelerateInterpolator());
                    alphaAnimationToolbar.setDuration(500);
                    alphaAnimationToolbar.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            toolbar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    toolbar.post(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.startAnimation(alphaAnimationToolbar);
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears any running fade first, so a tap during a fade cancels it. A visible operator is
     * hidden at once; a hidden one is shown and a new four-second countdown starts.
     */
    public void toggleControls() {
        if (maskView == null) {
            return;
        }
        View playOperator = maskView.findViewById(R.id.play_operator);
        if (playOperator == null) {
            return;
        }
        playOperator.clearAnimation();

        View topGradientBg = maskView.findViewById(R.id.top_gradient_bg);
        if (topGradientBg != null) {
            topGradientBg.clearAnimation();
        }

        if (playOperator.getVisibility() == View.VISIBLE) {
            hideControlsAnimated(true);
        } else {
            scheduleHideControls();
        }
    }

    /**
     * Setting the max to the duration keeps the progress in ms, the same units seekVideoTo
     * receives from the bar listener.
     */
    public void updateProgress(int position, int duration) {
        if (progressBar == null) {
            return;
        }
        progressBar.setMax(duration);
        progressBar.setProgress(position);
    }

    /**
     * 更新时间
     *
     * @param position 当前位置
     * @param duration 总进度
     */
    public void updateTimeText(int position, int duration) {
        if (timeText == null) {
            return;
        }

        int seconds = position / 1000;
        int minutes = seconds / 60;
        seconds %= 60;
        final String positionText = (minutes < 10 ? ("0" + minutes) : minutes) + ":" + (seconds < 10 ? ("0" + seconds) : (seconds));
        seconds = duration / 1000;
        minutes = seconds / 60;
        seconds %= 60;
        final String durationText = (minutes < 10 ? ("0" + minutes) : minutes) + ":" + (seconds < 10 ? ("0" + seconds) : (seconds));
        // The text is posted to the views so that the method can be called from any thread.
        final String text = String.format(Locale.CHINESE, "%s / %s", positionText, durationText);
        timeText.post(new Runnable() {
            @Override
            public void run() {
                timeText.setText(text);
            }
        });
        // 快进时间显示
        if (touchTimeText == null) {
            return;
        }
        touchTimeText.post(new Runnable() {
            @Override
            public void run() {
                touchTimeText.setText(positionText);
            }
        });
    }

    /**
     * Does nothing unless the loading view is currently VISIBLE. After the 300 ms fade, the view
     * ends up INVISIBLE.
     */
    public final void fadeOutLoading() {
        if (loadingContainer == null || loadingContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        loadingContainer.startAnimation(fadeOut);
    }

    /**
     * 显示视频播放器的某些布局信息
     */
    public final void showVideoLayout() {
        if (maskView == null) {
            return;
        }

        boolean isNet = isNetworkAvailable();
        View playOperator = maskView.findViewById(R.id.play_operator);
        if (playOperator != null && !isNet) {
            playOperator.setVisibility(View.INVISIBLE);
        }

        View topGradientBg = maskView.findViewById(R.id.top_gradient_bg);
        if (topGradientBg != null && !isNet) {
            topGradientBg.setVisibility(View.VISIBLE);
        }

        View containerView = maskView.findViewById(R.id.video_nonetwork_container);
        if (containerView != null) {
            containerView.setVisibility(isNet ? View.GONE : View.VISIBLE);
        }

        if (loadingContainer != null && !isNet) {
            loadingContainer.setVisibility(View.INVISIBLE);
        }

        // Shows the loading view only when a prepare has started on a non-mobile network and the
        // video is not yet prepared, and hides the stop tip while loading.
        if (loadingContainer != null && isNet && prepareStarted && !isMobileNetwork() && !isVideoPrepared()) {
            loadingContainer.setVisibility(View.VISIBLE);
            View stopTip = maskView.findViewById(R.id.play_stop_tip);
            if (stopTip != null) {
                stopTip.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void enableProgressBar() {
        if (progressBar == null) {
            return;
        }
        progressBar.setEnabled(true);
    }

    /**
     * Shows the full controls and hides the tip, enables seeking, and rebinds cancel and continue;
     * it returns false in every path. Whichever of this method and showNetworkTipLayout ran last
     * owns the two button listeners.
     */
    public boolean showControlsAndHideNetworkTip() {
        if (TextUtils.isEmpty(getPlayUrl())) {
            return false;
        }

        if (isPaused()) {
            fadeOutLoading();
        }

        if (maskView == null) {
            return false;
        }

        View topGradientBg = maskView.findViewById(R.id.top_gradient_bg);
        if (topGradientBg != null) {
            topGradientBg.setVisibility(View.VISIBLE);
        }

        View playOperator = maskView.findViewById(R.id.play_operator);
        if (playOperator != null) {
            playOperator.setVisibility(View.VISIBLE);
        }

        View ppti = maskView.findViewById(R.id.play_position_touch);
        if (ppti != null) { // 拖动事件
            ppti.setVisibility(View.VISIBLE);
        }

        View networkTipContainer = maskView.findViewById(R.id.network_tip_container);
        if (networkTipContainer != null) {
            networkTipContainer.setVisibility(View.INVISIBLE);
        }

        enableProgressBar();

        // 取消
        View cancelAction = maskView.findViewById(R.id.cancel_action);
        if (cancelAction != null) {
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playOperator != null) {
                        playOperator.setVisibility(View.VISIBLE);
                    }

                    if (ppti != null) { // 拖动事件
                        ppti.setVisibility(View.VISIBLE);
                    }

                    if (networkTipContainer != null) {
                        networkTipContainer.setVisibility(View.INVISIBLE);
                    }
                    // The cancel handler here and the one in showNetworkTipLayout both clear
                    // userPaused and the static flag, so the tip can appear again on the next
                    // check.
                    userPaused = false;
                    YLJijiuApplication.appReady = false;
                    enableProgressBar();
                }
            });
        }

        // 继续
        View continueAction = maskView.findViewById(R.id.continue_action);
        if (continueAction != null) {
            continueAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playOperator != null) {
                        playOperator.setVisibility(View.VISIBLE);
                    }

                    if (ppti != null) { // 拖动事件
                        ppti.setVisibility(View.VISIBLE);
                    }

                    if (networkTipContainer != null) {
                        networkTipContainer.setVisibility(View.INVISIBLE);
                    }

                    if (isPaused()) {
                        resumeVideo();
                    } else {
                        // Calls the parent's playVideo directly, skipping this class's override,
                        // which would run the mobile-data tip check again.
                        JjBaseVideoPlayerFragment.super.playVideo(getPlayUrl());
                    }
                    // Unlike the continue button bound in showNetworkTipLayout, this one clears
                    // the flags instead of setting them.
                    userPaused = false;
                    YLJijiuApplication.appReady = false;
                    enableProgressBar();
                }
            });
        }

        return false;
    }

    /**
     * Returns true when the mobile-data tip is shown, which requires mobile data and userPaused
     * false; a playing video is then paused. playVideo and the play button skip starting or
     * resuming when it returns true. An empty URL returns false without touching any views.
     */
    public boolean showNetworkTipLayout() {
        if (TextUtils.isEmpty(getPlayUrl())) {
            return false;
        }

        boolean result = isMobileNetwork() && !userPaused;
        if (result && isPlaying()) {
            pauseVideo();
        }

        if (!result && isPaused()) {
            fadeOutLoading();
        }

        if (maskView == null) {
            return result;
        }

        View topGradientBg = maskView.findViewById(R.id.top_gradient_bg);
        if (topGradientBg != null) {
            topGradientBg.setVisibility(result ? View.INVISIBLE : View.VISIBLE);
        }

        View playOperator = maskView.findViewById(R.id.play_operator);
        if (playOperator != null) {
            // The controls and the drag area are hidden while the tip is up, and shown otherwise;
            // the tip container takes the opposite visibility.
            playOperator.setVisibility(result ? View.INVISIBLE : View.VISIBLE);
        }

        View ppti = maskView.findViewById(R.id.play_position_touch);
        if (ppti != null) { // 拖动事件
            ppti.setVisibility(result ? View.INVISIBLE : View.VISIBLE);
        }

        View networkTipContainer = maskView.findViewById(R.id.network_tip_container);
        if (networkTipContainer != null) {
            networkTipContainer.setVisibility(!result ? View.INVISIBLE : View.VISIBLE);
        }

        enableProgressBar();

        // 取消
        View cancelAction = maskView.findViewById(R.id.cancel_action);
        if (cancelAction != null) {
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playOperator != null) {
                        playOperator.setVisibility(View.VISIBLE);
                    }

                    if (ppti != null) { // 拖动事件
                        ppti.setVisibility(View.VISIBLE);
                    }

                    if (networkTipContainer != null) {
                        networkTipContainer.setVisibility(View.INVISIBLE);
                    }
                    userPaused = false;
                    YLJijiuApplication.appReady = false;
                    enableProgressBar();
                }
            });
        }

        // 继续
        View continueAction = maskView.findViewById(R.id.continue_action);
        if (continueAction != null) {
            continueAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playOperator != null) {
                        playOperator.setVisibility(View.VISIBLE);
                    }

                    if (ppti != null) { // 拖动事件
                        ppti.setVisibility(View.VISIBLE);
                    }

                    if (networkTipContainer != null) {
                        networkTipContainer.setVisibility(View.INVISIBLE);
                    }

                    if (isPaused()) {
                        resumeVideo();
                    } else {
                        JjBaseVideoPlayerFragment.super.playVideo(getPlayUrl());
                    }
                    // Accepting the tip sets both flags true, so later checks in this fragment and
                    // userPaused in new fragments skip the tip.
                    userPaused = true;
                    YLJijiuApplication.appReady = true;
                    enableProgressBar();
                }
            });
        }

        return result;
    }

    /**
     * Hides the no-network background, the loading view and the stop tip; it leaves the controls
     * as they are.
     */
    public final void hideNetworkViews() {
        if (maskView == null) {
            return;
        }

        View topGradientBg = maskView.findViewById(R.id.top_gradient_bg);
        View playOperator = maskView.findViewById(R.id.play_operator);
        maskView.findViewById(R.id.video_nonetwork_container).setVisibility(View.GONE);
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.INVISIBLE);
        }
        View stopTip = maskView.findViewById(R.id.play_stop_tip);
        if (stopTip != null) {
            stopTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the parent's navigation icon update first, then replaces the icon with the white one
     * for the floating toolbar over the video. The override below uses the black back icon
     * instead.
     */
    public void applyWhiteNavigationIcon() {
        super.updateNavigationIcon();
        FragmentActivity parentActivity = getActivity();
        if (parentActivity != null && parentActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) parentActivity;
            Toolbar toolbar = activity.getToolbar();
            toolbar.setNavigationIcon(R.drawable.nav_icon_white);
        }
    }

    @Override
    public void updateNavigationIcon() {
        super.updateNavigationIcon();
        FragmentActivity parentActivity = getActivity();
        if (parentActivity != null && parentActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) parentActivity;
            Toolbar toolbar = activity.getToolbar();
            toolbar.setNavigationIcon(R.drawable.nav_back_black);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (speedButton != null) {
            speedButton.setVisibility(View.GONE);
            return super.onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void onNetworkChanged(int type) {
        if (TextUtils.isEmpty(SP.getInstance2().getDownLoadId()) || SearchToolbarHelper.containsItem(SP.getInstance2().getDownLoadId())) {
            // 隐藏无网络背景
            hideNetworkViews();
            // 显示播放控制蒙版
            showControlsAndHideNetworkTip();
        } else {
            // 显示无网络背景
            showVideoLayout();
            // 判断是否显示网络提示
            showNetworkTipLayout();
        }
    }

    @Override
    public void onVideoEvent(String message) {
        super.onVideoEvent(message);

        if (TextUtils.isEmpty(message)) {
            return;
        }

        try {
            JSONObject events = new JSONObject(message);
            String event = events.optString("type", "");

            if ("PrepareStart".equals(event)) {
                prepareStarted = true;

                // The loading view is shown on PrepareStart only on the network-checked path and
                // only while online.
                if (!TextUtils.isEmpty(SP.getInstance2().getDownLoadId()) && !SearchToolbarHelper.containsItem(SP.getInstance2().getDownLoadId())) {
                    if (loadingContainer != null && isNetworkAvailable()) {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("Started".equals(event)) {
                fadeOutLoading();
            }

            if ("PrepareStart".equals(event)) {
                View stopTip = maskView.findViewById(R.id.play_stop_tip);
                if (stopTip != null) {
                    stopTip.setVisibility(View.INVISIBLE);
                }
            } else if ("Stoped".equals(event) || "Completed".equals(event)) {
                View stopTip = maskView.findViewById(R.id.play_stop_tip);
                if (stopTip != null) {
                    stopTip.setVisibility(View.VISIBLE);
                }
            }

            if ("Completed".equals(event)) {
                completed = true;
            } else {
                completed = false;
            }

            if ("Playing".equals(event)) {
                if (noNetworkContainer != null) {
                    noNetworkContainer.setVisibility(View.GONE);
                }

                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.GONE);
                }

                // Missing fields default to 0, which clears the bar and shows "00:00".
                int duration = events.optInt("duration", 0);
                int position = events.optInt("position", 0);
                updateProgress(position, duration);
                updateTimeText(position, duration);
            }

            if ("Started".equals(event) || "Resumed".equals(event) || "Paused".equals(event) || "Stoped".equals(event) || "Completed".equals(event) || "Errored".equals(event)) {
                updatePlayIcon(event);
            }

            // End states reset the bar to 0 and the text to "00:00 / 00:00".
            if ("Stoped".equals(event) || "Completed".equals(event) || "Errored".equals(event)) {
                updateProgress(0, 0);
                updateTimeText(0, 0);
            }

            // Active playback keeps the screen on and starts the auto-hide countdown. The block
            // below reverses both, since showControls cancels the timer.
            if ("Started".equals(event) || "Resumed".equals(event)) {
                keepScreenOn();
                scheduleHideControls();
            }

            if ("Paused".equals(event) || "Stoped".equals(event) || "Completed".equals(event) || "Errored".equals(event)) {
                cancelKeepScreenOn();
                showControls();
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public void playVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Reset here so that PrepareStart events from the new session decide whether
        // showVideoLayout shows loading.
        prepareStarted = false;

        if (!TextUtils.isEmpty(url) && url.startsWith("http") || url.startsWith("https")) {
            if (!isNetworkAvailable()) {
                showToast(getString(R.string.str_20));
            }

            showVideoLayout();

            if (!showNetworkTipLayout()) {
                super.playVideo(url);
            }
        } else {
            // 隐藏无网络背景
            hideNetworkViews();
            // 显示播放控制蒙版
            showControlsAndHideNetworkTip();
            super.playVideo(url);
        }
    }

    @Override
    public void onNetworkDisconnected() {
        // Playback is paused first; the download-id check then picks which views to show.
        pauseVideo();
        if (TextUtils.isEmpty(SP.getInstance2().getDownLoadId()) || SearchToolbarHelper.containsItem(SP.getInstance2().getDownLoadId())) {
            hideNetworkViews();
        } else {
            showVideoLayout();
        }
    }

    @Override
    public void cancelKeepScreenOn() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity parentActivity = getActivity();
                if (parentActivity != null) {
                    Window window = parentActivity.getWindow();
                    if (window != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        });
    }

    @Override
    public void keepScreenOn() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity parentActivity = getActivity();
                if (parentActivity != null) {
                    Window window = parentActivity.getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        });
    }

    /**
     * Below API 23, getRootWindowInsets is not available, so padding is applied at once. Otherwise
     * the method re-posts itself every 10 ms until the decor view has insets, and stops if the
     * activity or window becomes null.
     */
    public void applyImmersiveWhenReady() {
        final Activity activity = getActivity();
        if (activity == null) return;
        final Window w = activity.getWindow();
        if (w == null) return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            applyStatusBarPadding();
            return;
        }

        // 等待窗口insets就绪后再处理
        View decor = w.getDecorView();
        if (decor.getRootWindowInsets() == null) {
            decor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyImmersiveWhenReady();
                }
            }, 10);
            return;
        }

        applyStatusBarPadding();
    }

    @Override
    public void onOrientationChanged(Configuration newConfig) {

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }

        if (contentContainer != null) {
            contentContainer.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        }
        if (isPortrait) {
            videoContainer.setBackgroundColor(Color.WHITE);
        } else {
            videoContainer.setBackgroundColor(Color.BLACK);
        }

        FragmentActivity parentActivity = getActivity();
        if (parentActivity != null && parentActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) parentActivity;
            Window window = activity.getWindow();
            if (isPortrait) {
                final WindowManager.LayoutParams attrs = window.getAttributes();
                // The FULLSCREEN bit is cleared directly on the attributes and then written back
                // with setAttributes.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrs);
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                final WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrs);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

        if (parentActivity != null && parentActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) parentActivity;
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        updateFullscreenIcon();
        applyStatusBarPadding();
    }

    /**
     * Applies only to windows with a notch. In portrait, the parent of videoContainer gets top
     * padding equal to the first cutout's bottom; for example, a bottom of 88 gives 88 px. In
     * landscape the padding is reset to 0. It stops early when there are no cutout rects or the
     * first one has a bottom of 0 or less.
     */
    public void applyStatusBarPadding() {
        final Activity activity = getActivity();
        if (activity == null) return;
        final Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (!NotchHelper.getInstance().hasNotch(window)) {
            return;
        }

        List<Rect> cutouts = NotchHelper.getInstance().getNotchRects(window);
        if (cutouts == null || cutouts.size() <= 0) {
            return;
        }

        Rect cutout = cutouts.get(0);
        if (cutout == null || cutout.bottom <= 0) {
            return;
        }

        if (videoContainer == null) return;
        ViewParent vp = videoContainer.getParent();
        if (vp == null || !(vp instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) vp;

        if (isPortrait) {
            parent.setPadding(0, cutout.bottom, 0, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The status bar turns black behind the padded cutout, and the color is set again
                // after 60 ms, so it ends black even though this method and onOrientationChanged
                // set it transparent just before.
                window.setStatusBarColor(Color.BLACK);
                // 延迟再设置一次状态栏颜色
                videoContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        window.setStatusBarColor(Color.BLACK);
                    }
                }, 60);
            }
        } else {
            parent.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Subclasses return the URL to play. An empty value makes playVideo a no-op and makes the tip
     * and control methods return false early.
     */
    public abstract String getPlayUrl();
}
