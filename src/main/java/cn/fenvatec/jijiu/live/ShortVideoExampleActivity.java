/*
 * Supplies the three settings the recording screen asks for: an output file in the app cache, a
 * single recording section, and processing parameters built by AppConfig2.
 */
package cn.fenvatec.jijiu.live;

import com.dalritec.core.live.BaseShortVideoActivity;

import java.io.File;

import unnamed.AppConfig2;
import unnamed.EditSession;

/**
 * 短视频录制: an example of the library's recording screen. Nothing in the app opens it.
 */
public class ShortVideoExampleActivity extends BaseShortVideoActivity {

    @Override
    public String getVideoFilePath() {
        // The file name is fixed, so each recording gets the same path as the one before it.
        return new File(getCacheDir(), "short_video.mp4").getPath();
    }

    @Override
    public int getRecordSectionCount() {
        return 1;
    }

    @Override
    public EditSession.ProcessingParams getVideoConfig() {
        return AppConfig2.getInstance().createProcessingParams();
    }
}
