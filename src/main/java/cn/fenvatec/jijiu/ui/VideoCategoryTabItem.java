/*
 * Shows one category tab with a title view and a selector view, both found by id once inflation
 * finishes. setCategory keeps the category for the container to read back and copies its title
 * into the text view. setHighlighted marks both views selected and turns on fake bold on the title
 * paint.
 */
package cn.fenvatec.jijiu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.result.VideoListResult;

public class VideoCategoryTabItem extends LinearLayout {
    public VideoListResult.Category category;
    public TextView titleView;
    public View selectorView;

    public VideoCategoryTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCategoryTabItem(Context context) {
        super(context);
    }

    public VideoCategoryTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The category is stored even if null, but the text changes only for a non-null category once
     * the title view exists; earlier calls leave the text untouched.
     */
    public void setCategory(VideoListResult.Category category) {
        this.category = category;
        if (null != category) {
            if (null != titleView) {
                titleView.setText(category.getTitle());
            }
        }
    }

    public VideoListResult.Category getCategory() {
        return category;
    }

    public void setHighlighted(boolean highlighted) {
        if (null != titleView) {
            titleView.setSelected(highlighted);
            // Fake bold changes the paint directly, so the title's style is not altered.
            titleView.getPaint().setFakeBoldText(highlighted);
        }
        if (null != selectorView) {
            selectorView.setSelected(highlighted);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        selectorView = findViewById(R.id.selector);
    }
}
