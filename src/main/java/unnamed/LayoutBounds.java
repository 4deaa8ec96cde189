/*
 * An immutable record of a left and top position plus a span given by start and length, with end
 * computed once as start + length.
 */
package unnamed;

public final class LayoutBounds {


    public final int left, top, start, length, end;

    /**
     * The arguments come in the order left, start, length, top.
     */
    public LayoutBounds(int left, int start, int length, int top) {
        this.left = left;
        this.top = top;
        this.start = start;
        this.length = length;
        end = start + length;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getEnd() {
        return end;
    }

    public int getLength() {
        return length;
    }


    public int getStart() {
        return start;
    }
}
