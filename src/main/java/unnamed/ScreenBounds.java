/*
 * Mutable holder for minimum and maximum X and Y integer coordinates.
 */
package unnamed;

public final class ScreenBounds {
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
}
