/*
 * Plays the URL held in the "VideoUrl" fragment argument and lays a mask of controls over the
 * player. Loading starts once the surface texture exists; after that, player states arrive as JSON
 * strings in onVideoEvent, which update the seek bar, time label, play/pause icon and stop tip.
 * The control panel inside the mask is shown and hidden by showActions, hideActions and
 * toggleActions, which share hideTimer for a 3 second auto-hide and post their view changes to the
 * mask's UI queue. Speed choices live in three parallel arrays/lists indexed 0 to 3, and
 * selectSpeed keeps the chosen entry marked and clears the rest.
 */
package cn.fenvatec.jijiu.video;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.result.SpeedResult;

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
import unnamed.PlaybackState;
import unnamed.WebHost;

/**
 * Player screen that plays the "VideoUrl" argument in a mask with play, seek, replay and
 * 1.0/1.25/1.5/2.0 speed controls. It reacts to player states that arrive as JSON in onVideoEvent.
 */
public class VideoDownLoadFragment extends BaseVideoPlayerFragment<WebHost> {
    /**
     * Inflated once in onContentViewCreated and passed to the base player; the show/hide/toggle
     * methods return early while it is still null, and most controls are looked up inside it.
     */
    public View maskView;
    /**
     * Shared by showActions, hideActions, showActionsWithAutoHide and onDestroyView: every show or
     * hide cancels it, and showActionsWithAutoHide replaces it with a new Timer because a
     * cancelled java.util.Timer cannot schedule again.
     */
    public Timer hideTimer;
    /**
     * onVideoEvent swaps these on the play button: pauseDrawable after "Started" or "Resumed",
     * playDrawable after "Paused" or "Completed".
     */
    public Drawable playDrawable, pauseDrawable;
    public TextView speedText;//倍速显示
    public View speedLayout, speed2View, speed1View, speed15View, speed125View;// 播放倍速布局
    /**
     * Indexed the same as speedValues and speedResults: 0 is 1.0, 1 is 1.25, 2 is 1.5 and 3 is
     * 2.0, matching the positions passed to selectSpeed.
     */
    public View[] speedViews = new View[4];


    public float[] speedValues = {1.0f, 1.25f, 1.5f, 2.0f};
    /**
     * Filled in onContentViewCreated with one entry per speed; its selected flag is what the
     * replay button and the speed button read back.
     */
    public List<SpeedResult> speedResults = new ArrayList<>();

    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for user drags and also for the setProgress calls in onVideoEvent, so the label
            // follows both playback and dragging.
            updateTimeLabel(seekBar.getMax(), progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pauseVideo();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking happens only on release, with the final progress, and resumeVideo is called
            // afterwards.
            seekVideoTo(seekBar.getProgress());
            resumeVideo();
        }
    };

    //是否暂停
    public boolean isPaused() {
        // This is true only when videoPlayer exists and reports state 2.
        return null != videoPlayer && videoPlayer.getState() == PlaybackState.STATE_PAUSED;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // A pending auto-hide would run after the screen has gone.
        if (null != hideTimer) {
            hideTimer.cancel();
        }
        super.onDestroyView();
    }


    @Override
    public void onContentViewCreated(final View view, final Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // 获取图片
        playDrawable = getResources().getDrawable(R.drawable.vr_play_play);
        // Bounds are set to the drawable's intrinsic size; a null drawable is skipped here and
        // would later clear the play button image when set.
        if (null != playDrawable) {
            playDrawable.setBounds(0, 0, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight());
        }
        pauseDrawable = getResources().getDrawable(R.drawable.vr_play_pause);
        if (null != pauseDrawable) {
            pauseDrawable.setBounds(0, 0, pauseDrawable.getIntrinsicWidth(), pauseDrawable.getIntrinsicHeight());
        }

        //获取播放器遮罩视图
        maskView = LayoutInflater.from(getActivity()).inflate(R.layout.video_down_load_mask, getRootContainer(), false);
        // The mask is inflated with attachToRoot false, so it is attached only through
        // setVideoMaskView.
        setVideoMaskView(maskView);

        //返回按钮监听
        View navigationBack = findViewById(R.id.navigation_back);
        if (null != navigationBack) {
            navigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();
                }
            });
        }

        //title视图监听
        View navigationTitle = findViewById(R.id.navigation_title);
        if (null != navigationTitle) {
            navigationTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // The back button, title, seek bar, play button and time label are found through the
        // fragment's findViewById, while replay, touch area and speed controls are found inside
        // maskView.
        SeekBar playSeekBar = (SeekBar) findViewById(R.id.record_play_seekbar);
        if (null != playSeekBar) {
            // The bar stays at max 0 and disabled until a "Started" event supplies the duration,
            // and it is disabled again on "Completed".
            playSeekBar.setMax(0);
            playSeekBar.setEnabled(false);
            playSeekBar.setOnSeekBarChangeListener(seekListener);
        }

        //播放按钮监听
        ImageView playView = (ImageView) findViewById(R.id.record_play);
        if (null != playView) {
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There are three cases: isPlaying() true calls pauseVideo, state 2 calls resumeVideo, and anything
                    // else, including no videoPlayer, clears videoPath and loads from the arguments again.
                    if (null != videoPlayer) {
                        if (videoPlayer.isPlaying()) {
                            pauseVideo();
                        } else if (videoPlayer.getState() == PlaybackState.STATE_PAUSED) {
                            resumeVideo();
                        } else {
                            videoPath = "";
                            loadVideoFromArguments();
                        }
                    } else {
                        videoPath = "";
                        loadVideoFromArguments();
                    }
                }
            });
        }

        // Replay clears the stored path and loads the argument URL again, as the play button does
        // when the player is neither playing nor paused.
        View replayView = maskView.findViewById(R.id.video_replay);
        if (null != replayView) {
            replayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //重播
                    videoPath = "";
                    loadVideoFromArguments();
                    // The selected speed is sent to the player again after the reload request, so
                    // a replay keeps the speed chosen earlier.
                    for (int i = 0; i < speedResults.size(); i++) {
                        if (speedResults.get(i).isSelect()) {
                            setVideoSpeed(speedResults.get(i).getSpeed());
                        }
                    }
                }
            });
        }

        //触摸控制操作面板显示之间切换
        View playActionsContainer = maskView.findViewById(R.id.play_touch_range);
        // Taps anywhere on the touch range flip the control panel and also close an open speed
        // panel.
        if (null != playActionsContainer) {
            playActionsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleActions();
                }
            });
        }

        //倍速面板
        speedLayout = maskView.findViewById(R.id.ll_speed);

        // These four views must all exist in the mask layout, since click listeners are set on
        // them below without a null check.
        speed2View = maskView.findViewById(R.id.tv_speed_2);
        speed15View = maskView.findViewById(R.id.tv_speed_1_5);
        speed125View = maskView.findViewById(R.id.tv_speed_1_25);
        speed1View = maskView.findViewById(R.id.tv_speed_1);

        //保存倍速视图
        speedViews[0] = speed1View;
        speedViews[1] = speed125View;
        speedViews[2] = speed15View;
        speedViews[3] = speed2View;

        // Builds one SpeedResult per index, with only index 0 selected, so 1.0 is the default
        // speed.
        for (int i = 0; i < 4; i++) {
            SpeedResult speedResult = new SpeedResult();
            if (i == 0) {
                speedResult.setSelect(true);
            } else {
                speedResult.setSelect(false);
            }
            speedResult.setView(speedViews[i]);
            speedResult.setSpeed(speedValues[i]);
            speedResults.add(speedResult);
        }

        // Each speed view passes its own index, so a tap on the 1.25 view calls selectSpeed(1).
        speed1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSpeed(0);
            }
        });

        speed125View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSpeed(1);
            }
        });

        speed15View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSpeed(2);
            }
        });

        speed2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSpeed(3);
            }
        });

        //倍速按钮
        speedText = maskView.findViewById(R.id.btn_speed);
        // The speed button opens the panel; toggleActions is what sets it back to GONE.
        if (null != speedText) {
            speedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //显示倍速选择面板
                    speedLayout.setVisibility(View.VISIBLE);
                    // Only the selected view is highlighted here, since selectSpeed has already
                    // set every other view to transparent and unselected.
                    for (int i = 0; i < speedResults.size(); i++) {
                        if (speedResults.get(i).isSelect()) {
                            speedViews[i].setSelected(true);
                            speedViews[i].setBackgroundResource(R.drawable.speed_select_bg);
                        }
                    }

                }
            });
        }

        //默认隐藏操作面板
        hideActions(true);
    }

    //选择倍速的页面变换
    public void selectSpeed(int position) {
        // Walks all entries once: the matching index gets the highlight background, the selected
        // flag and the player speed, and every other index is reset.
        for (int i = 0; i < speedResults.size(); i++) {
            if (i == position) {
                speedViews[position].setBackgroundResource(R.drawable.speed_select_bg);
                speedViews[position].setSelected(true);
                speedResults.get(i).setSelect(true);
                setVideoSpeed(speedResults.get(i).getSpeed());
                // The label is the speed followed by "X", so selectSpeed(1) shows "1.25X" and
                // selectSpeed(0) shows "1.0X".
                speedText.setText(speedResults.get(i).getSpeed() + "X");

                // Choosing a speed while isPaused() is true also calls resumeVideo, the same call the play
                // button makes in that state.
                if (isPaused()) {
                    resumeVideo();
                }
            } else {
                speedViews[i].setBackgroundColor(Color.TRANSPARENT);
                speedResults.get(i).setSelect(false);
                speedViews[i].setSelected(false);
            }
        }

    }

    //定时隐藏操作视图
    public final void hideActionsAnimated() {
        // Called by the auto-hide timer so the panel fades out instead of vanishing.
        hideActions(false);
    }

    //隐藏操作视图
    public final void hideActions(boolean direct) {
        // Cancelling first stops a pending 3 second auto-hide from firing after this hide.
        if (null != hideTimer) {
            hideTimer.cancel();
        }
        if (null == maskView) {
            return;
        }
        // Only when isPortrait is set, and NotchHelper reports no notch, does hiding
        // add SYSTEM_UI_FLAG_FULLSCREEN. showActions sets the same layout flags without it.
        if (isPortrait) {
            Activity activity = getActivity();
            Window window = activity == null ? null : activity.getWindow();
            if (window != null) {
                if (!NotchHelper.getInstance().hasNotch(window)) {
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        }
        // The actions view may be null; both the direct and animated paths then only adjust the
        // system UI flags.
        final View actions = maskView.findViewById(R.id.play_actions_container);
        // A direct hide posts the visibility change to the mask's queue, so it runs on the UI
        // thread whichever thread called hideActions.
        if (direct) {
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (null != actions) {
                        actions.setVisibility(View.INVISIBLE);
                    }
                }
            });
            return;
        }
        AlphaAnimation outAnimation = new AlphaAnimation(1, 0);
        outAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        outAnimation.setDuration(500);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // A 500 ms alpha fade from 1 to 0 with accelerate/decelerate timing.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(500);
        // The view is marked INVISIBLE when the fade starts, so it stays hidden once the animation
        // ends, while the running animation still draws the fade.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (null != actions) {
                    actions.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        final Animation showAnimation = animation;

        if (null != actions) {
            // The animation is started from the mask's queue, after any visibility change posted
            // earlier.
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    actions.startAnimation(showAnimation);
                }
            });
        }
    }

    //显示操作视图并在3秒后隐藏
    public final void showActionsWithAutoHide() {
        // showActions cancels any earlier timer first, so only the newest 3 second countdown is
        // live.
        showActions();
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it only checks the mask and hands
                // the hide to the UI queue.
                if (null == maskView) {
                    return;
                }
                maskView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideActionsAnimated();
                    }
                });
            }
        }, 3000);
    }


    /**
     * Shows the panel with no timer, so it stays visible until a tap, a hide call or a later
     * auto-hide; onVideoEvent uses this for "Paused", "Completed" and "Errored".
     */
    public final void showActions() {
        if (null != hideTimer) {
            hideTimer.cancel();
        }
        if (null == maskView) {
            return;
        }
        final View actions = maskView.findViewById(R.id.play_actions_container);


        // Posted like the hide path, so show and hide calls take effect in the order they were
        // made.
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (null != actions) {
                    actions.setVisibility(View.VISIBLE);
                }
            }
        });

        Activity activity = getActivity();
        // In portrait without a notch this sets the layout flags without
        // SYSTEM_UI_FLAG_FULLSCREEN, which brings the status bar back while the controls are
        // visible.
        if (isPortrait) {
            Window window = activity == null ? null : activity.getWindow();
            if (window != null) {
                if (!NotchHelper.getInstance().hasNotch(window)) {
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        }
    }

    /**
     * Toggling does nothing until the mask exists.
     */
    public final void toggleActions() {
        if (null == maskView) {
            return;
        }
        if (null != speedLayout) {//确保点击触摸层时，能隐藏速度面板
            if (speedLayout.getVisibility() == View.VISIBLE) {
                speedLayout.setVisibility(View.GONE);
            }
        }
        View actions = maskView.findViewById(R.id.play_actions_container);
        if (null == actions) {
            return;
        }
        // Any running fade is stopped first, so visibility is read from the view's current flag
        // rather than from a half-finished animation.
        actions.clearAnimation();
        // A visible panel is hidden at once with no fade; a hidden one is shown and hides itself
        // with a fade 3000 ms later.
        if (actions.getVisibility() == View.VISIBLE) {
            hideActions(true);
        } else {
            showActionsWithAutoHide();
        }
    }

    //地址不为空时开始播放
    public final void loadVideoFromArguments() {
        // Without arguments, or with a missing or empty "VideoUrl", nothing is played and the
        // player is left as it was.
        Bundle arguments = getArguments();
        if (null == arguments) {
            return;
        }
        String videoUrl = arguments.getString("VideoUrl", "");
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        playVideo(videoUrl);
    }

    @Override
    public void onVideoEvent(String state) {
        // The base class gets every event first, including ones whose JSON does not parse.
        super.onVideoEvent(state);

        try {
            // The event must be a JSON object with a "type" string; a malformed string throws
            // JSONException and the rest of the handling is skipped.
            JSONObject stateObject = new JSONObject(state);
            String stateType = stateObject.optString("type", "");
            // The stop tip is hidden when preparing starts and shown on "Stoped" or "Completed";
            // this check is separate from the chain below, so "Completed" is handled in both.
            if ("PrepareStart".equals(stateType)) {
                View playTip = maskView.findViewById(R.id.play_stop_tip);
                if (playTip != null) {
                    playTip.setVisibility(View.INVISIBLE);
                }
            } else if ("Stoped".equals(stateType) || "Completed".equals(stateType)) {
                View playTip = maskView.findViewById(R.id.play_stop_tip);
                if (playTip != null) {
                    playTip.setVisibility(View.VISIBLE);
                }
            }

            // Playback start hides the controls at once, sets the seek bar range and shows the
            // pause icon.
            if ("Started".equals(stateType)) {//开始播放
                hideActions(true);

                // A missing "duration" gives 0, which leaves the seek bar with no range even
                // though it is enabled.
                final int duration = stateObject.optInt("duration", 0);
                final SeekBar seekBar = (SeekBar) findViewById(R.id.record_play_seekbar);
                if (null != seekBar) {
                    seekBar.setEnabled(true);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setMax(duration);
                        }
                    });
                }

                final ImageView playView = (ImageView) findViewById(R.id.record_play);
                if (null != playView) {
                    playView.post(new Runnable() {
                        @Override
                        public void run() {
                            playView.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            } else if ("Resumed".equals(stateType)) {//恢复播放
                // Resuming shows the controls and lets them fade out after 3 seconds.
                showActionsWithAutoHide();

                final ImageView playView = (ImageView) findViewById(R.id.record_play);
                if (null != playView) {
                    playView.post(new Runnable() {
                        @Override
                        public void run() {
                            playView.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            } else if ("Paused".equals(stateType)) {//暂停播放
                // Pausing shows the controls without auto-hide, so they stay up while paused.
                showActions();

                final ImageView playView = (ImageView) findViewById(R.id.record_play);
                if (null != playView) {
                    playView.post(new Runnable() {
                        @Override
                        public void run() {
                            playView.setImageDrawable(playDrawable);
                        }
                    });
                }
            } else if ("Completed".equals(stateType)) {//播放完成
                showActions();

                final SeekBar seekBar = (SeekBar) findViewById(R.id.record_play_seekbar);
                if (null != seekBar) {
                    // The bar is disabled and reset to 0, so no seek can be made until the next
                    // "Started" event.
                    seekBar.setEnabled(false);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(0);
                        }
                    });
                }

                final ImageView playView = (ImageView) findViewById(R.id.record_play);
                if (null != playView) {
                    playView.post(new Runnable() {
                        @Override
                        public void run() {
                            playView.setImageDrawable(playDrawable);
                        }
                    });
                }
            } else if ("Playing".equals(stateType)) {//正在播放
                // Both values default to 0 when absent, which sets the thumb to the start and
                // shows "00:00/00:00".
                final int duration = stateObject.optInt("duration", 0);
                final int position = stateObject.optInt("position", 0);

                final SeekBar seekBar = (SeekBar) findViewById(R.id.record_play_seekbar);
                if (null != seekBar) {
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            // setProgress also triggers seekListener.onProgressChanged, which
                            // updates the time label with the bar's max.
                            seekBar.setProgress(position);
                        }
                    });
                }

                // The label is also updated directly with the event's own duration, which applies
                // even when the seek bar is missing.
                updateTimeLabel(duration, position);
            } else if ("Errored".equals(stateType)) {//播放错误
                // On error the controls stay visible with no auto-hide.
                showActions();
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    public final void updateTimeLabel(final int duration, final int position) {
        final TextView timeView = (TextView) findViewById(R.id.record_play_time);
        if (null != timeView) {
            timeView.post(new Runnable() {
                @Override
                public void run() {
                    // Each value is divided by 1000 and then split into whole minutes and
                    // remaining seconds: 754000 gives 754, then 12 and 34, shown as "12:34".
                    int durationM = duration / 1000;
                    int durationH = durationM / 60;
                    durationM = durationM % 60;

                    int positionM = position / 1000;
                    int positionH = positionM / 60;
                    positionM = positionM % 60;
                    // %02d pads to two digits but does not cap them, so 6000000 shows as "100:00".
                    timeView.setText(String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d", positionH, positionM, durationH, durationM));
                }
            });
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // Loading waits until the surface texture exists, so the first playback starts here rather
        // than in onContentViewCreated.
        loadVideoFromArguments();
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }
}
