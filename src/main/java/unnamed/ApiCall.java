package unnamed;

/**
 * The project's call type: what the API interfaces return and what every ResultCallback slot
 * receives first. Callers only pass it along; ImageLoader.load hands over null.
 */
public interface ApiCall<T> {
}
