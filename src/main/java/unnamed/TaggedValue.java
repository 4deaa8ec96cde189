package unnamed;

/**
 * Marks a value that carries a declared type, a name and a description.
 */
public interface TaggedValue {
}
