/*
 * Immutable holder of a label and two sides, all set once in the constructor; the fields are
 * public and final, so reading them directly or through the getters gives the same values.
 */
package com.dalritec.core.media.image.ucrop.model;

/**
 * A crop aspect ratio: its label (may be null, then the ratio is shown as "x:y") and its two sides.
 */
public class AspectRatio {

    public final String title;
    public final float aspectRatioX;
    public final float aspectRatioY;

    public AspectRatio(String title, float aspectRatioX, float aspectRatioY) {
        this.title = title;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public String getTitle() {
        return title;
    }

    public float getAspectRatioX() {
        return aspectRatioX;
    }

    public float getAspectRatioY() {
        return aspectRatioY;
    }
}
