package unnamed;

/**
 * Common base of the array holders.
 */
public abstract class ArrayBase {
}
