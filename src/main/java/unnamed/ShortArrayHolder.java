/*
 * Copies the first length values of the given array, or leaves shortValues null when the array is
 * null.
 */
package unnamed;

public final class ShortArrayHolder extends ArrayBase {
    public short[] shortValues = null;

    public ShortArrayHolder(short[] values, int length) {
        if (values != null) {
            shortValues = new short[length];
            System.arraycopy(values, 0, shortValues, 0, length);
        }
    }
}
