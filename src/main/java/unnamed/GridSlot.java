/*
 * A span from start to end at a given column and row, with a mutable index derived from them or
 * set directly.
 */
package unnamed;

public final class GridSlot {
    public final int start;
    public final int end;
    public final int column;
    public final int row;
    /**
     * -1 means no index yet; setIndex or computeIndex assigns it, and matchesColumn treats -1 as
     * no match.
     */
    public int index = -1;

    public GridSlot(int start, int end, int column, int row) {
        this.start = start;
        this.end = end;
        this.column = column;
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public int getEnd() {
        return end;
    }

    public int getIndex() {
        return index;
    }

    public int getStart() {
        return start;
    }

    public int getRow() {
        return row;
    }

    public int getLength() {
        return this.end - this.start;
    }

    public boolean isCurrentValid() {
        return matchesColumn(index);
    }

    public boolean matchesColumn(int column) {
        // The value is reduced mod 3 and then times 3 before comparing, so 4 gives 1, then 3, and
        // matches a slot in column 3.
        return column != -1 && this.column == ((column % 3) * 3);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void computeIndex() {
        // Integer division groups rows by 30 and columns by 3; row 65, column 7 gives 2*3 + 2 = 8.
        this.index = (this.row / 30) * 3 + (this.column / 3);
    }

    @Override
    public String toString() {
        return index + "|" + row;
    }
}
