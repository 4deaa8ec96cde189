/*
 * Activity subclass whose only override reports a content layout id of 0.
 */
package cn.fenvatec.jijiu.video;

import cn.fenvatec.jijiu.base.JjBaseActivity;

public class VideoDetailActivity extends JjBaseActivity {

    @Override
    public int getContentLayoutId() {
        return 0;
    }
}
