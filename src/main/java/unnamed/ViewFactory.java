package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Creates views for a model type.
 *
 * @param <T> Model class type.
 */
public interface ViewFactory<T> {

    /**
     * Creates a view for the given parent, view type and model.
     *
     * @param parent   parent view group
     * @param viewType the type of the view
     * @param model    model object
     * @return view created
     */
    View createView(ViewGroup parent, int viewType, T model);
}
