/*
 * Shows one tab of a video detail screen, with a title and a selector view found by id once
 * inflation finishes; setTitle writes the title text.
 */
package cn.fenvatec.jijiu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvatec.jijiu.R;

public class VideoDetailTabItem extends LinearLayout {
    public TextView titleView;
    public View selectorView;

    public VideoDetailTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDetailTabItem(Context context) {
        super(context);
    }

    public VideoDetailTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        selectorView = findViewById(R.id.selector);
    }

    /**
     * Before inflation has finished, the title view is null and the text is dropped.
     */
    public void setTitle(String title) {
        if (null != titleView) {
            titleView.setText(title);
        }
    }
}
