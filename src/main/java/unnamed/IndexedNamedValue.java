/*
 * Mutable holder pairing a string name and value with an integer index.
 */
package unnamed;

public class IndexedNamedValue {
    public String name;
    public int index;
    public String value;
    public IndexedNamedValue(int index, String name, String value) {
        this.name = name;
        this.index = index;
        this.value = value;
    }
}
