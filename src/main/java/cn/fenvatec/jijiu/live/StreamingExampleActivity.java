/*
 * Creates the streaming manager lazily when a permission result arrives and starts pushing once
 * the manager reports that it is ready. The base screen does everything else.
 */
package cn.fenvatec.jijiu.live;

import com.dalritec.core.live.BaseStreamingActivity;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;

/**
 * 直播推流: an example of the library's streaming screen. Nothing in the app opens it. Once camera
 * and microphone are granted, the streaming manager is made on the screen's preview view, reports
 * its states to the screen and is prepared; it streams when it is ready.
 */
public class StreamingExampleActivity extends BaseStreamingActivity {

    @Override
    public void updatePermissionView(boolean grant) {
        // The null check means the manager is made only once, however often permission results
        // arrive; a denial leaves it unset.
        if (grant && streamingManager == null) {
            streamingManager = new MediaStreamingManager(this, streamingView);
            streamingManager.setStreamingStateListener(this);
            streamingManager.prepare(new StreamingProfile());
        }
        super.updatePermissionView(grant);
    }

    @Override
    public void onStreamingReady() {
        // Runs from the ready callback, which comes after prepare has taken the profile.
        startStreamingAsync();
    }
}
