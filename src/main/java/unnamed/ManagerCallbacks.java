package unnamed;

/**
 * Callback holder of ShortVideoManager; it declares no callbacks.
 */
public interface ManagerCallbacks {
}
