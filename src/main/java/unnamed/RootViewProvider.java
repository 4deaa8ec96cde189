package unnamed;

import android.view.View;

/**
 * Supplies the single root view that callers work against.
 */
public interface RootViewProvider {

    /**
     * Gets the root view.
     */
    View getRoot();
}
