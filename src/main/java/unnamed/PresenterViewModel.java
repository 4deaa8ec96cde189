/*
 * Owns one BundleLiveEvent for the view model's lifetime: setObserver registers an observer with
 * observeForever, stop removes it, and restore publishes a tagged Bundle to it.
 */
package unnamed;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Observer;

public class PresenterViewModel extends AndroidViewModel {
    public BundleLiveEvent presenter;
    public Observer<BundleLiveEvent> observer;

    public PresenterViewModel(Application application) {
        super(application);
        presenter = new BundleLiveEvent();
    }

    public void setObserver(Observer<BundleLiveEvent> observer) {
        // Only the latest observer is stored, so a later stop removes just that one.
        this.observer = observer;
        presenter.observeForever(observer);
    }

    public void stop() {
        presenter.removeObserver(observer);
    }

    public void restore(String tag, Bundle bundle) {
        presenter.publish(tag, bundle);
    }
}
