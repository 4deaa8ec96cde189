package cn.fenvatec.jijiu.live;

import com.dalritec.core.live.BaseStreamingActivity;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;

/**
 * 直播推流: an example of the library's streaming screen. Nothing in the app opens it. The
 * streaming manager is made once camera and microphone are granted, and streams when it is ready.
 */
public class StreamingExampleActivity extends BaseStreamingActivity {

    @Override
    public void updatePermissionView(boolean grant) {
        if (grant && streamingManager == null) {
            streamingManager = new MediaStreamingManager();
        }
        super.updatePermissionView(grant);
    }

    @Override
    public void onStreamingReady() {
        startStreamingAsync();
    }
}
