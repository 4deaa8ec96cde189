package unnamed;

/**
 * Horizontal drag on the player's touch layer (VideoPlayPositionTouchView).
 */
public interface OnVideoPlayPositionTouchChangeListener {

    /**
     * One step of the drag: dxSinceLast is the pixel distance since the previous step (negative to
     * the left), width the width of the touch layer it is measured against.
     */
    void onPositionDragged(float dxSinceLast, int width);

    /**
     * The finger was lifted after a drag.
     */
    void onPositionDragEnded();
}
