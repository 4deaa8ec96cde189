/*
 * An immutable point group with a centre, an average radius and a member count, which grows by
 * running averages through merge.
 */
package unnamed;

public final class Cluster extends BasePoint {

    public final int count;
    public final float radius;

    public Cluster(float centerX, float centerY, float radius) {
        // A new cluster counts as one member.
        this(centerX, centerY, radius, 1);
    }

    public Cluster(float centerX, float centerY, float radius, int count) {
        super(centerX, centerY);
        this.radius = radius;
        this.count = count;
    }

    /**
     * Takes y before x, and boxes the point by the caller's radius rather than its own; it matches
     * when the radii differ by at most 1 or by at most this radius. Example: radius 4 at (10,10),
     * point (12,13) radius 6 gives offsets 2 and 3, both within 6, and a difference of 2 ≤ 4, so
     * true.
     */
    public boolean isWithin(float radius, float y, float x) {
        if (Math.abs(y - getY()) <= radius && Math.abs(x - getX()) <= radius) {
            float diff = Math.abs(radius - this.radius);
            return diff <= 1 || diff <= this.radius;
        } else {
            return false;
        }
    }

    public Cluster merge(float y, float x, float radius) {
        // Each field becomes a weighted mean over the new count; for example count 2 at x=10
        // merged with x=13 gives (20+13)/3 = 11. A new object is returned and this one is
        // unchanged.
        int nextCount = count + 1;
        float totalX = count * getX() + x;
        float totalY = count * getY() + y;
        float totalRadius = count * this.radius + radius;
        return new Cluster(
                totalX / nextCount,
                totalY / nextCount,
                totalRadius / nextCount,
                nextCount
        );
    }

    public int getCount() {
        return count;
    }

    public float getRadius() {
        return radius;
    }
}
