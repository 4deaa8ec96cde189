package unnamed;

/**
 * The app's global Config: the observable that every base class is typed with.
 */
public class WebHost extends ConfigObservable {
}
