/*
 * Shows an aspect-ratio choice as text, either a given title or "X:Y" built from the integer parts
 * of ratioX and ratioY. When the view is selected, its text takes an active color and a filled dot
 * is drawn under it. The field ratio always follows ratioX / ratioY, and it is 0 when either side
 * is 0. A revert request swaps X and Y, recomputes ratio and refreshes the text, and the swap
 * stays in place afterwards.
 */
package com.dalritec.core.media.image.ucrop.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dalritec.core.R;
import com.dalritec.core.media.image.ucrop.model.AspectRatio;

import java.util.Locale;

import androidx.core.content.ContextCompat;

@SuppressLint("AppCompatCustomView")
public class AspectRatioTextView extends TextView {

    public float ratio, ratioX, ratioY;
    public String title;

    /**
     * Pixel size from a dimension resource; onDraw uses it as the dot's diameter and as the dot
     * center's distance above the clip bottom.
     */
    public int dotScale;
    public Paint indicatorPaint;
    /**
     * Reused by every onDraw call, so drawing fills one Rect instead of allocating a new one.
     */
    public final Rect clipBounds = new Rect();

    public AspectRatioTextView(Context context) {
        this(context, null);
    }

    public AspectRatioTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttributes recycles this TypedArray, so it must not be touched after this call.
        initAttributes(context.obtainStyledAttributes(attrs, R.styleable.ucrop_AspectRatioTextView));
    }

    public final void applyColor(int color) {
        if (indicatorPaint != null) {
            indicatorPaint.setColor(color);
        }
        // Entries are matched in order, so the selected state must come first; the empty state set
        // {0} matches any state and supplies the inactive widget color.
        setTextColor(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{0}
        }, new int[]{color, ContextCompat.getColor(getContext(), R.color.ucrop_color_widget)}));
    }

    /**
     * Getter for the ratio. If isRevert is set, x and y are swapped
     * and the title is updated first.
     *
     * @return - the ratio of x to y.
     */
    public float getAspectRatio(boolean isRevert) {
        // The swap persists, so each call with true flips again; for example 16:9 gives 0.5625 and
        // text "9:16" when there is no title, and a second call returns 1.777….
        if (isRevert) {
            swapRatio();
            updateTitle();
        }
        return ratio;
    }

    public final void initAttributes(TypedArray attributes) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        title = attributes.getString(R.styleable.ucrop_AspectRatioTextView_ucrop_artv_ratio_title);
        ratioX = attributes.getFloat(R.styleable.ucrop_AspectRatioTextView_ucrop_artv_ratio_x, 0f);
        ratioY = attributes.getFloat(R.styleable.ucrop_AspectRatioTextView_ucrop_artv_ratio_y, 0f);
        // Guarding both sides avoids getting Infinity or NaN from the division; ratio becomes 0
        // instead.
        if (ratioX != 0 && ratioY != 0) ratio = ratioX / ratioY;
        else ratio = 0;
        dotScale = getContext().getResources()
                .getDimensionPixelSize(R.dimen.ucrop_size_dot_scale_text_view);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.FILL);
        updateTitle();
        // This runs after indicatorPaint is created, so the dot gets the active color as well.
        applyColor(getResources().getColor(R.color.ucrop_color_widget_active));
        attributes.recycle();
    }

    public final void updateTitle() {
        // Locale.US keeps the digits ASCII, and the casts truncate, so 4.5 by 3 shows "4:3".
        if (!TextUtils.isEmpty(title)) setText(title);
        else setText(String.format(Locale.US, "%d:%d", (int) (ratioX), (int) (ratioY)));
    }

    public final void swapRatio() {
        // When ratio is 0, nothing is swapped, even if one of ratioX or ratioY is nonzero.
        if (ratio != 0) {
            float tempX = ratioX;
            // ratioX takes the old Y and ratioY takes the old X, and then ratio is recomputed; for
            // example 4 and 3 become 3 and 4, giving 0.75.
            ratio = (ratioX = ratioY) / (ratioY = tempX);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            canvas.getClipBounds(clipBounds);
            // The x position is half the clip width; for example a width of 120 gives 60. The
            // radius dotScale / 2 uses integer division, so 9 gives 4.
            float cX = (clipBounds.right - clipBounds.left) / 2.0f;
            canvas.drawCircle(cX, clipBounds.bottom - dotScale, dotScale / 2, indicatorPaint);
        }
    }

    public void setActiveColor(int color) {
        applyColor(color);
        // The dot is drawn with the paint, which gives no redraw of its own, so invalidate
        // repaints it in the new color.
        invalidate();
    }

    /**
     * Setter for the ratio. This will set title, ratio, ratioX,
     * and ratioY fields determined by AspectRatio object params
     * ( width = ratioX, height = ratioY therefore
     * width / height = ratio )
     *
     * @param aspectRatio - source of the title and the ratio
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        title = aspectRatio.getTitle();
        ratioX = aspectRatio.getAspectRatioX();
        ratioY = aspectRatio.getAspectRatioY();
        if (ratioX != 0 && ratioY != 0) ratio = ratioX / ratioY;
        else ratio = 0;
        updateTitle();
    }

}
