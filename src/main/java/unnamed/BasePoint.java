/*
 * Holds a point whose coordinates are fixed at construction; the getters are final and cannot be
 * overridden.
 */
package unnamed;

/**
 * An immutable x/y point.
 */
public class BasePoint {
    public final float x;
    public final float y;

    public BasePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }
}
