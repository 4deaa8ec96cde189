/*
 * Static helpers that turn a RectF into its center point or its four corners as a flat x,y array.
 * Others measure edge lengths from such an array or rebuild an axis-aligned bounding box from one.
 */
package unnamed;

import android.graphics.RectF;

public class RectGeometry {
    public static float[] getCenter(RectF boxRectF) {
        return new float[]{
                boxRectF.centerX(), boxRectF.centerY()
        };
    }

    public static float[] toCorners(RectF boxRectF) {
        float[] corners = new float[8];

        // 1 --- 2
        // |     |
        // 4 --- 3
        corners[0] = boxRectF.left;
        corners[1] = boxRectF.top;
        corners[2] = boxRectF.right;
        corners[3] = boxRectF.top;
        corners[4] = boxRectF.right;
        corners[5] = boxRectF.bottom;
        corners[6] = boxRectF.left;
        corners[7] = boxRectF.bottom;

        return corners;
    }

    public static float[] edgeLengths(float[] corners) {
        // Measures corner 1 to 2 and corner 2 to 3. For toCorners(new RectF(0, 0, 4, 3)), that is
        // [0,0,4,0,4,3,0,3], which gives [4, 3]. The array needs at least 6 values.
        float date1 = (float) Math.sqrt(Math.pow(corners[0] - corners[2], 2) + Math.pow(corners[1] - corners[3], 2));
        float date2 = (float) Math.sqrt(Math.pow(corners[2] - corners[4], 2) + Math.pow(corners[3] - corners[5], 2));

        return new float[] {
                date1, date2
        };
    }

    public static RectF boundsOf(float[] corners) {
        RectF boundsOf = new RectF(
                Float.POSITIVE_INFINITY,
                Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY,
                Float.NEGATIVE_INFINITY);
        float cx, cy;
        // Walks x,y pairs; an odd trailing value is ignored. Each coordinate is rounded to one
        // decimal: 12.34 becomes 123.4, rounds to 123, then becomes 12.3.
        for (int i = 1; i < corners.length; i += 2) {
            cx = Math.round(corners[i - 1] * 10) / 10f;
            cy = Math.round(corners[i] * 10) / 10f;
            boundsOf.left = cx < boundsOf.left ? cx : boundsOf.left;
            boundsOf.top = cy < boundsOf.top ? cy : boundsOf.top;
            boundsOf.right = cx > boundsOf.right ? cx : boundsOf.right;
            boundsOf.bottom = cy > boundsOf.bottom ? cy : boundsOf.bottom;
        }
        // With an empty array the box stays at +inf/-inf, and sort swaps the pairs so left and top
        // end at -inf and right and bottom at +inf.
        boundsOf.sort();

        return boundsOf;
    }
}
