/*
 * Declares a single describe() method that returns a short text about the object.
 */
package unnamed;

/**
 * Something that can name itself in a short text.
 */
public interface Describable {
    String describe();
}
