/*
 * Sizes a TextureView for video playback. While heightChangable is set, the height is derived from
 * the given width and the video's aspect ratio; otherwise TextureView's default measure applies
 * the specs.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The surface of the video players. While its height may change (portrait) it takes the width it
 * is given and the height of the video's aspect ratio (16:9 until the video reports its size);
 * otherwise (landscape) it fills the space it is given.
 */
public class UIVideoView extends TextureView {

    /**
     * Starts true, so a new view uses the aspect-ratio height until setHeightChangable(false) is
     * called.
     */
    public boolean heightChangable = true;
    public int videoWidth;
    public int videoHeight;

    public UIVideoView(Context context) {
        super(context);
    }

    public UIVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeightChangable(boolean heightChangable) {
        this.heightChangable = heightChangable;
        requestLayout();
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!heightChangable) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // getDefaultSize returns the spec's size for AT_MOST and EXACTLY and the suggested minimum
        // for UNSPECIFIED; the height spec is not consulted.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Width 720 with a 1920 by 1080 video gives 720 * 1080 / 1920 = 405. Width 1080 before the
        // size is known gives 1080 * 9 / 16 = 607, rounded down. The long product keeps large
        // values from overflowing.
        int height = videoWidth > 0 && videoHeight > 0
                ? (int) ((long) width * videoHeight / videoWidth)
                : width * 9 / 16;
        setMeasuredDimension(width, height);
    }
}
