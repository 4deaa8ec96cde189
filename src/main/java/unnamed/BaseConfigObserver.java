package unnamed;

import java.util.Observer;

/**
 * The only kind of observer a ConfigObservable accepts.
 */
public abstract class BaseConfigObserver implements Observer {
}
