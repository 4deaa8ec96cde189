/*
 * A point that carries a radius, with a nearness test against coordinates and a midpoint that also
 * averages the radius.
 */
package unnamed;

public final class PointRadius extends BasePoint {
    public final float radius;

    public PointRadius(float xBase, float yBase, float radiusBase) {
        super(xBase, yBase);
        this.radius = radiusBase;
    }

    public boolean isNear(float epsilon, float y, float x) {
        float absY = Math.abs(y - getY());
        if (absY <= epsilon) {
            float absX = Math.abs(x - getX());
            if (absX <= epsilon) {
                float absDiff = Math.abs(epsilon - radius);
                // Passes when epsilon and radius differ by at most 1 or by at most the radius:
                // epsilon 5 and radius 3 differ by 2, which is within 3.
                if (absDiff <= 1.0f || absDiff <= radius) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes y before x, unlike the constructor.
     */
    public PointRadius midpoint(float y, float x, float radiusParam) {
        float xValue = (getX() + x) / 2.0f;
        float yValue = (getY() + y) / 2.0f;
        float rValue = (radius + radiusParam) / 2.0f;
        return new PointRadius(xValue, yValue, rValue);
    }
}
