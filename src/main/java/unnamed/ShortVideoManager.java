/*
 * Drives one camera recording session on a PLShortVideoRecorder, held by a process-wide singleton.
 * prepareRecording tears down any earlier recorder and builds camera, microphone, encoding, beauty
 * and record settings from AppConfig2 and VideoConfig. It then prepares the recorder on a
 * GLSurfaceView and attaches audio-frame, focus and ByteDance beauty-filter listeners. Recorder
 * callbacks update the isReady, isRecording, hasStarted and sectionCount flags and forward to
 * listeners held through SoftReferences, so a collected listener silently stops getting events.
 * saveRecord concatenates the recorded sections, and destroyRecorder releases the recorder and,
 * when audio effects are on, the shared EditSession.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.qiniu.bytedanceplugin.ByteDancePlugin;
import com.qiniu.bytedanceplugin.model.ComposerMode;
import com.qiniu.bytedanceplugin.model.ComposerModel;
import com.qiniu.bytedanceplugin.model.ComposerType;
import com.qiniu.bytedanceplugin.model.ProcessType;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLAudioFrameListener;
import com.qiniu.pili.droid.shortvideo.PLCameraParamSelectListener;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLFocusListener;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.dalritec.core.base.BaseApplication;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ShortVideoManager {
    /**
     * Mirrors the section count reported by the recorder's section callbacks and is reset to 0 on
     * each prepare.
     */
    public int sectionCount;
    /**
     * Set when the recorder reports onReady and cleared by prepareRecording.
     */
    public boolean isReady;
    /**
     * True from onRecordStarted until a stop, completion or error callback, and it gates all
     * audio-frame processing.
     */
    public boolean isRecording;
    /**
     * Becomes true at the first onRecordStarted after a prepare, and no stop, completion or error
     * callback clears it.
     */
    public boolean hasStarted;
    /**
     * Output file handed to the record settings, regenerated with a timestamp and random code on
     * every prepare.
     */
    public String videoPath;
    /**
     * Reset to an empty string on each prepare, and no other code here assigns it.
     */
    public String lastPath;
    /**
     * Created on the GL thread when the preview surface is created and destroyed when it goes
     * away, so it is null outside that window.
     */
    public ByteDancePlugin plugin;
    /**
     * A soft reference, so stopController, startController and releaseController do nothing once
     * the controller has been collected.
     */
    public SoftReference<RecorderController> controllerRef;
    /**
     * Both listener references start empty, so callbacks find no listener until one is passed in.
     */
    public SoftReference<RecordListener> recordListenerRef = new SoftReference<>(null);
    public SoftReference<SaveListener> saveListenerRef = new SoftReference<>(null);

    /**
     * Camera to open on the next prepare, and it also decides whether the encoded output is
     * mirrored.
     */
    public PLCameraSetting.CAMERA_FACING_ID cameraFacing;
    public PLShortVideoRecorder recorder;
    /**
     * A 2240-byte scratch buffer for audio-effect processing. Each frame is copied into it and the
     * rest is padded with that frame's last bytes.
     */
    public byte[] audioBuffer = new byte[2240];
    /**
     * One second of 44.1 kHz mono 16-bit PCM; prepareRecording clears it, and so does a frame
     * that no longer fits, so it holds the latest frames of up to one second.
     */
    public ByteBuffer frameBuffer = ByteBuffer.allocate(44100 * 2);
    /**
     * Holds the supported focus modes as a comma list, with the chosen fixed mode appended in
     * brackets.
     */
    public StringBuilder logBuilder = new StringBuilder();
    public ManagerCallbacks emptyCallbacks = new ManagerCallbacks() {
    };

    /**
     * Holder idiom: the JVM creates the shared instance once, on the first getInstance call.
     */
    public static class ShortVideoManagerHolder {
        public static final ShortVideoManager instance = new ShortVideoManager();

        public static ShortVideoManager getInstance() {
            return instance;
        }
    }

    public static ShortVideoManager getInstance() {
        return ShortVideoManagerHolder.getInstance();
    }

    /**
     * setupVideoFilter skips all beauty setup when this is unset or its Context has been
     * collected.
     */
    public SoftReference<Context> context;

    /**
     * Must run on the GL thread with plugin already created, which is why it is only queued
     * through updateBeautyOnGlThread. It gathers the file path of every beauty and reshape
     * composer and sets an intensity from AppConfig2 for the five known keys. It then installs all
     * gathered paths as the node set, so models with other keys are installed without an intensity
     * set here.
     */
    private void updateBeautyNodes() {
        plugin.setComposerMode(ComposerMode.ALONE);
        List<String> filterList = new ArrayList<>();

        List<ComposerModel> mBeautylist = ByteDancePlugin.getComposerList(ComposerType.BEAUTY);
        if (mBeautylist.size() > 0) {
            for (ComposerModel model : mBeautylist) {
                filterList.add(model.getFilePath());
                if ("sharp".equals(model.getKey())) {
                    plugin.updateComposerNode(model.getFilePath(), model.getKey(), AppConfig2.getInstance().getSharpEffect());
                } else if ("whiten".equals(model.getKey())) {
                    plugin.updateComposerNode(model.getFilePath(), model.getKey(), AppConfig2.getInstance().getWhitenEffect());
                } else if ("smooth".equals(model.getKey())) {
                    plugin.updateComposerNode(model.getFilePath(), model.getKey(), AppConfig2.getInstance().getSmoothEffect());
                }
            }
        }

        List<ComposerModel> mReshapelist = ByteDancePlugin.getComposerList(ComposerType.RESHAPE);
        if (mReshapelist.size() > 0) {
            for (ComposerModel model : mReshapelist) {
                filterList.add(model.getFilePath());
                if ("Internal_Deform_Eye".equals(model.getKey())) {
                    plugin.updateComposerNode(model.getFilePath(), model.getKey(), AppConfig2.getInstance().getEyeEffect());
                } else if ("Internal_Deform_Overall".equals(model.getKey())) {
                    plugin.updateComposerNode(model.getFilePath(), model.getKey(), AppConfig2.getInstance().getOverallEffect());
                }
            }
        }

        // Paths from both lists are installed in one call, beauty entries first and reshape
        // entries after.
        plugin.setComposerNodes(filterList.toArray(new String[filterList.size()]));
    }

    public ShortVideoManager() {
        // The controller reference starts empty, so the controller methods are no-ops until a
        // controller is stored.
        controllerRef = new SoftReference<>(null);
    }

    /**
     * Each controller method reads the soft reference once and does nothing if no controller is
     * held or it has been collected.
     */
    public void stopController() {
        RecorderController controller = controllerRef == null ? null : controllerRef.get();
        if (controller != null) controller.stop();
    }

    public void startController() {
        RecorderController controller = controllerRef == null ? null : controllerRef.get();
        if (controller != null) controller.start();
    }

    public void releaseController() {
        RecorderController controller = controllerRef == null ? null : controllerRef.get();
        if (controller != null) controller.release();
    }

    /**
     * Installs the ByteDance beauty filter only on armeabi-v7a or arm64-v8a devices, and only
     * while context still holds a Context. Otherwise the method returns before any filter listener
     * is set on the recorder.
     */
    public final <RV extends GLSurfaceView> void setupVideoFilter(PLShortVideoRecorder recorder, RV view) {
        final ArrayList<ProcessType> mFilterList = new ArrayList<>();
        // This process list, holding only a vertical flip, is passed to every drawFrame call.
        mFilterList.add(ProcessType.FLIPPED_VERTICAL);
        // 抖音美颜的适配限制
        List<String> ABIList = Arrays.asList("armeabi-v7a", "arm64-v8a");
        String abi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SUPPORTED_ABIS is ordered by preference, so only the primary ABI is compared.
            abi = Build.SUPPORTED_ABIS[0];
        } else {
            // deprecated field
            abi = Build.CPU_ABI;
        }
        // The ABI name is lower-cased before the lookup, and a null ABI is treated as unsupported.
        if (!ABIList.contains(abi == null ? "" : abi.toLowerCase())) {
            return;
        }

        final Context appContext = context == null ? null : context.get();
        if (appContext == null) return;

        // A plugin left from an earlier preview is destroyed here, and its replacement is created
        // only later, in onSurfaceCreated.
        if (plugin != null) {
            plugin.destroy();
        }
        recorder.setVideoFilterListener(new PLVideoFilterListener() {
            @Override
            public void onSurfaceCreated() {
                // Created inside the surface callback, on the thread that then calls drawFrame.
                // Its models are read from a resource folder under the app's external assets
                // directory.
                plugin = new ByteDancePlugin(appContext, ByteDancePlugin.PluginType.record);
                String modelPath = appContext.getExternalFilesDir("assets") + File.separator + "resource";
                plugin.init(modelPath);
                // Node intensities are queued onto the GL thread of the view passed to
                // setupVideoFilter instead of being applied inline.
                updateBeautyOnGlThread(view);
                plugin.recoverEffects();
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
            }

            @Override
            public int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] gLTransformMatrix) {
                // Passes the current System.nanoTime rather than the frame's timestampNs, and the
                // recorder takes the returned texture id in place of texId.
                int newTexId = plugin.drawFrame(texId, texWidth, texHeight, System.nanoTime(), mFilterList, false);
                return newTexId;
            }

            @Override
            public void onSurfaceDestroy() {
                if (plugin != null) {
                    // The field is nulled so that a later setupVideoFilter does not destroy the
                    // same plugin again.
                    plugin.destroy();
                    plugin = null;
                }
            }
        });
    }

    /**
     * Frames are only touched while recording and when audio processing is enabled. With audio
     * effects on, each frame runs through EditSession and the result is written back into data.
     * Otherwise the frame is left unchanged and only copied into frameBuffer.
     */
    public final void setupAudioListener(PLShortVideoRecorder recorder) {
        recorder.setAudioFrameListener(new PLAudioFrameListener() {
            @Override
            public void onAudioFrameAvailable(byte[] data, long size) {
                if (isRecording() && AppConfig2.getInstance().isAudioProcessEnabled()) {
                    if (AppConfig2.getInstance().isAudioEffectEnabled()) {
                        // For a 2048-byte frame, overflow is 192: bytes 0–2047 are copied, then
                        // bytes 1856–2047 are repeated into 2048–2239. This arithmetic needs a
                        // frame between 1120 and 2240 bytes long.
                        final int overflow = audioBuffer.length - data.length;
                        System.arraycopy(data, 0, audioBuffer, 0, data.length);
                        System.arraycopy(data, data.length - overflow, audioBuffer, data.length, overflow);
                        // All 2240 bytes are processed, but only the first data.length bytes are
                        // copied back, so the padded tail is dropped.
                        EditSession.getInstance().processAudio(audioBuffer, audioBuffer.length);
                        System.arraycopy(audioBuffer, 0, data, 0, data.length);
                    } else {
                        // A frame that does not fit clears the whole buffer rather than shifting
                        // it. With 88,200 bytes and 2048-byte frames, 43 frames fill 88,064 bytes
                        // and the 44th starts over from empty.
                        if (frameBuffer.remaining() < data.length) frameBuffer.clear();
                        frameBuffer.put(data);
                    }
                }
            }

            @Override
            public void onAudioRecordFailed(int code) {
            }
        });
    }

    /**
     * Queues updateBeautyNodes onto the view's GL thread, and does nothing for a null view.
     */
    public <RV extends GLSurfaceView> void updateBeautyOnGlThread(RV view) {
        if (view != null) {
            view.queueEvent(() -> ShortVideoManager.this.updateBeautyNodes());
        }
    }

    /**
     * Preview is never mirrored and encoded video is mirrored only for the front camera. Without a
     * recorder the method does nothing.
     */
    public final void applyMirror() {
        if (recorder != null) {
            recorder.setMirrorForPreview(false);
            recorder.setMirrorForEncode(cameraFacing == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT);
        }
    }

    /**
     * Clears the focus log, then returns unless the fixed-focus option is on. In that case it
     * installs a focus listener that only logs, plus a parameter selector that returns null for
     * the preview size and an empty array for the frame rate, and picks a fixed focus mode when
     * the device offers one.
     */
    public void setupFocusListeners() {
        logBuilder.delete(0, logBuilder.length());

        if (!AppConfig2.getInstance().isFocusModeFixedOpen()) {
            return;
        }

        recorder.setFocusListener(new PLFocusListener() {
            @Override
            public void onAutoFocusStart() {
                Logger2.debug("Live-ShortVideo", "onAutoFocusStart");
            }

            @Override
            public void onManualFocusStart(boolean success) {
                Logger2.debug("Live-ShortVideo", "onManualFocusStart:" + success);
            }

            @Override
            public void onManualFocusStop(boolean success) {
                Logger2.debug("Live-ShortVideo", "onManualFocusStop:" + success);
            }

            @Override
            public void onManualFocusCancel() {
                Logger2.debug("Live-ShortVideo", "onManualFocusCancel");
            }

            @Override
            public void onAutoFocusStop() {
                Logger2.debug("Live-ShortVideo", "onAutoFocusStop");
            }
        });

        recorder.setCameraParamSelectListener(new PLCameraParamSelectListener() {
            @Override
            public Camera.Size onPreviewSizeSelected(List<Camera.Size> previewSizes) {
                //选择一个合适的预览分辨率，如果返回 null 则使用默认配置的分辨率进行预览
                return null;
            }

            @Override
            public int[] onPreviewFpsSelected(List<int[]> fpsRangeList) {
                //选择一个合适的预览帧率，可以不选择修改
                return new int[0];
            }

            @Override
            public String onFocusModeSelected(List<String> focusModeList) {
                //遍历设备支持的对焦方式，选择需要使用的方式
                if (focusModeList == null || focusModeList.isEmpty()) {
                    return null;
                }

                // The log is rebuilt on each selection, so it reflects only the most recent mode
                // list.
                logBuilder.delete(0, logBuilder.length());
                for (String mode : focusModeList) {
                    logBuilder.append(mode).append(",");
                    Logger2.debug("Live-ShortVideo", "Support FocusMode: " + mode);
                }

                for (String mode : focusModeList) {
                    // The first mode whose lower-cased name contains "fixed" wins. For [auto,
                    // continuous-video, fixed] it returns fixed and logs
                    // "auto,continuous-video,fixed,[fixed]".
                    if (mode.toLowerCase().contains("fixed")) {
                        Logger2.debug("Live-ShortVideo", "onFocusModeSelected: fixed");
                        logBuilder.append("[").append(mode).append("]");
                        return mode;
                    }
                }

                // 如果有选择就使用选择的对焦方式，如果没有选择就使用默认对焦方式
                return null;
            }
        });
    }

    public <RV extends GLSurfaceView> void prepareRecording(long llRecordId, RV view, RecordListener recordListener, String bgmPath, int channels, EditSession.ProcessingParams params) {
        // The listener is replaced before the null-view check, so even an early return redirects
        // an existing recorder's callbacks to recordListener.
        recordListenerRef = new SoftReference<>(recordListener);

        if (view == null) return;

        // The earlier recorder is paused and destroyed first. destroyRecorder also tears down
        // EditSession when audio effects are on, before initRecordSession may set it up again at
        // the end.
        if (recorder != null) {
            pauseRecording();
            destroyRecorder();
        }

        // Flags are reset before the new recorder exists, so a fresh session starts as not ready,
        // not recording and with no sections.
        hasStarted = false;
        isReady = false;
        isRecording = false;
        sectionCount = 0;

        recorder = new PLShortVideoRecorder();
        recorder.setRecordStateListener(new PLRecordStateListener() {
            @Override
            public void onReady() {
                // Recording speed is reset to normal every time the recorder reports ready.
                recorder.setRecordSpeed(1.0);
                isReady = true;
                RecordListener recordListener = recordListenerRef.get();
                if (recordListener != null) recordListener.onReady();
                Logger2.debug("Live-ShortVideo", "onReady");
            }

            @Override
            public void onSectionIncreased(long duration, long videoTotalDuration, int sectionCount) {
                // All three section callbacks overwrite sectionCount with the recorder's own count
                // instead of counting locally.
                ShortVideoManager.this.sectionCount = sectionCount;
                RecordListener recordListener = recordListenerRef.get();
                if (recordListener != null) recordListener.onSectionIncreased(duration, videoTotalDuration, sectionCount);
                Logger2.debug("Live-ShortVideo", "onSectionIncreased: " + sectionCount);
            }

            @Override
            public void onSectionDecreased(long duration, long videoTotalDuration, int sectionCount) {
                ShortVideoManager.this.sectionCount = sectionCount;
                RecordListener recordListener = recordListenerRef.get();
                if (recordListener != null) recordListener.onSectionDecreased(duration, videoTotalDuration, sectionCount);
                Logger2.debug("Live-ShortVideo", "onSectionDecreased: " + sectionCount);
            }

            @Override
            public void onSectionRecording(long duration, long videoTotalDuration, int sectionCount) {
                ShortVideoManager.this.sectionCount = sectionCount;
                RecordListener recordListener = recordListenerRef.get();
                if (recordListener != null) recordListener.onSectionRecording(duration, videoTotalDuration, sectionCount);
                Logger2.debug("Live-ShortVideo", "onSectionRecording: " + sectionCount);
            }

            @Override
            public void onRecordStarted() {
                hasStarted = true;
                isRecording = true;
                RecordListener recordListener = recordListenerRef.get();
                if (recordListener != null) recordListener.onRecordStarted();
                Logger2.debug("Live-ShortVideo", "onRecordStarted");
            }

            @Override
            public void onRecordStopped() {
                // Stop, completion and error all clear isRecording, which also stops audio-frame
                // processing.
                isRecording = false;
                RecordListener recordListener = recordListenerRef.get();
                if (recordListener != null) recordListener.onRecordStopped();
                Logger2.debug("Live-ShortVideo", "onRecordStopped");
            }

            @Override
            public void onDurationTooShort() {
                RecordListener recordListener = recordListenerRef.get();
                if (recordListener != null) recordListener.onDurationTooShort();
                Logger2.debug("Live-ShortVideo", "onDurationTooShort");
            }

            @Override
            public void onRecordCompleted() {
                isRecording = false;
                RecordListener recordListener = recordListenerRef.get();
                if (recordListener != null) recordListener.onRecordCompleted();
                Logger2.debug("Live-ShortVideo", "onRecordCompleted");
            }

            @Override
            public void onError(int code) {
                isRecording = false;
                RecordListener recordListener = recordListenerRef.get();
                if (recordListener != null) recordListener.onError(code);
                Logger2.debug("Live-ShortVideo", "onError: " + code);
            }
        });

        // 配置相机参数
        PLCameraSetting cameraSetting = new PLCameraSetting();
        cameraSetting.setCameraId(cameraFacing);
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9);
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P);

        // 配置麦克风参数
        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
        microphoneSetting.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
        microphoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
        // 44.1 kHz mono 16-bit matches frameBuffer's one-second size and the rate that
        // initRecordSession gives to EditSession.configureAudio.
        microphoneSetting.setSampleRate(44100);
        microphoneSetting.setAECEnabled(true);
        microphoneSetting.setNSEnabled(true);

        // 配置视频参数
        PLVideoEncodeSetting videoSetting = new PLVideoEncodeSetting(view.getContext());
        videoSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_3);
        // 3,072,000 bit/s, which is 3000 × 1024, at a constant 25 fps.
        videoSetting.setEncodingBitrate(3072000);
        videoSetting.setEncodingFps(25);
        videoSetting.setConstFrameRateEnabled(true);
        Logger2.debug("ShortVideo", "ConstFrameRateEnabled:" + videoSetting.IsConstFrameRateEnabled());
        videoSetting.setHWCodecEnabled(AppConfig2.getInstance().isVideoHwCodecOpen());

        // 配置音频参数
        PLAudioEncodeSetting audioSetting = new PLAudioEncodeSetting();
        audioSetting.setHWCodecEnabled(AppConfig2.getInstance().isHwCodecAudioOpen());

        PLFaceBeautySetting faceBeautySetting = new PLFaceBeautySetting(
                AppConfig2.getInstance().getBasicBeautify(),
                AppConfig2.getInstance().getBasicWhiten(),
                AppConfig2.getInstance().getBasicRedden());
        // The three basic beauty levels come from AppConfig2, but the setting only takes effect
        // when the VR basic flag is on.
        faceBeautySetting.setEnable(AppConfig2.getInstance().isVrBasicOn());

        // 配置录像参数
        PLRecordSetting recordSetting = new PLRecordSetting();

        // With the UGC case-share duration flag on, the limit comes from getMaxDuration, otherwise
        // from getCaseShareMaxDuration. Either value is multiplied by 1000L as a long, so 60
        // becomes 60000.
        if (VideoConfig.isUgcCaseShareDurationEnabled()) {
            recordSetting.setMaxRecordDuration(VideoConfig.getMaxDuration() * 1000L);
        } else {
            recordSetting.setMaxRecordDuration(VideoConfig.getCaseShareMaxDuration() * 1000L);
        }

        recordSetting.setVideoCacheDir(AppConfig2.getInstance().getCacheDir());
        lastPath = "";

        if (VideoConfig.isUgcCaseShareDurationEnabled()) {
            // The name is built from the cache dir, "vr", the page title, the current millis and a
            // random code, and the other branch adds a "_blshare" suffix. The fixed locale keeps
            // %d independent of the device locale.
            videoPath = String.format(Locale.CHINESE, "%s/vr%s%d%s.mp4", AppConfig2.getInstance().getCacheDir(), AppConfig2.getInstance().getPageTitle(), System.currentTimeMillis(), AppConfig2.getInstance().generateRandomCode());
        } else {
            videoPath = String.format(Locale.CHINESE, "%s/vr%s%d%s_blshare.mp4", AppConfig2.getInstance().getCacheDir(), AppConfig2.getInstance().getPageTitle(), System.currentTimeMillis(), AppConfig2.getInstance().generateRandomCode());
        }
        recordSetting.setVideoFilepath(videoPath);

        // Mirroring and the audio listener are set before prepare, while the focus and
        // video-filter listeners are attached after it.
        applyMirror();
        setupAudioListener(recorder);
        recorder.prepare(view, cameraSetting, microphoneSetting, videoSetting, audioSetting, faceBeautySetting, recordSetting);
        Logger2.debug("Live-ShortVideo", "prepare");

        setupFocusListeners();
        // The filter is built against the same view whose GL thread later receives the beauty-node
        // updates.
        setupVideoFilter(recorder, view);

        // Emptied on each prepare so that audio gathered in a previous session is not carried
        // over.
        frameBuffer.clear();
        // This is the same pair of flags under which destroyRecorder releases EditSession and the
        // audio listener runs frames through it.
        if (AppConfig2.getInstance().isAudioProcessEnabled() && AppConfig2.getInstance().isAudioEffectEnabled()) {
            initRecordSession(bgmPath, channels, params);
        }
    }

    public final void resetRecorderSession() {
        // The shared session is stopped before it is released.
        EditSession.getInstance().stop();
        EditSession.getInstance().release();
    }

    /**
     * Skipped when no application instance exists. params must be non-null because its channel
     * count is read, and the channels argument goes only to init while configureAudio uses
     * params.getChannelCount() at 44100 Hz.
     */
    public final void initRecordSession(String bgmPath, int channels, EditSession.ProcessingParams params) {
        BaseApplication application = BaseApplication.getApp();
        if (application != null) {
            EditSession.getInstance().init(application, bgmPath, channels, params);
            EditSession.getInstance().configureAudio(44100, params.getChannelCount());
        }
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Does nothing without a recorder. The save listener is held softly, so results are dropped
     * once it is collected, and a later call also redirects any save still running to the new
     * listener.
     */
    public void saveRecord(SaveListener saveListener) {
        if (recorder != null) {
            saveListenerRef = new SoftReference<>(saveListener);
            recorder.concatSections(new PLVideoSaveListener() {
                @Override
                public void onSaveVideoSuccess(String path) {
                    SaveListener saveListener = saveListenerRef.get();
                    if (saveListener != null) saveListener.onSaveVideoSuccess(path);
                    Logger2.debug("Live-ShortVideo", "onSaveVideoSuccess: " + path);
                }

                @Override
                public void onSaveVideoFailed(int errorCode) {
                    SaveListener saveListener = saveListenerRef.get();
                    if (saveListener != null) saveListener.onSaveVideoFailed(errorCode);
                    Logger2.debug("Live-ShortVideo", "onSaveVideoFailed: " + errorCode);
                }

                @Override
                public void onSaveVideoCanceled() {
                    SaveListener saveListener = saveListenerRef.get();
                    if (saveListener != null) saveListener.onSaveVideoCanceled();
                    Logger2.debug("Live-ShortVideo", "onSaveVideoCanceled");
                }

                @Override
                public void onProgressUpdate(float percentage) {
                    SaveListener saveListener = saveListenerRef.get();
                    if (saveListener != null) saveListener.onProgressUpdate(percentage);
                    Logger2.debug("Live-ShortVideo", "onProgressUpdate: " + percentage);
                }
            });
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * A second call finds recorder null and skips it, but still resets EditSession if both audio
     * flags are on.
     */
    public void destroyRecorder() {
        if (recorder != null) {
            recorder.destroy();
            recorder = null;
        }

        if (AppConfig2.getInstance().isAudioProcessEnabled() && AppConfig2.getInstance().isAudioEffectEnabled()) {
            resetRecorderSession();
        }
    }

    /**
     * Pause and resume are no-ops until prepareRecording has created a recorder.
     */
    public void pauseRecording() {
        if (recorder != null) {
            recorder.pause();
        }
    }

    public void resumeRecording() {
        if (recorder != null) {
            recorder.resume();
        }
    }

}
