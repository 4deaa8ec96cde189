/*
 * A ViewModel that keeps the Application passed to its constructor in a public field.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.lifecycle.ViewModel;

public class ApplicationHolder extends ViewModel {
    @SuppressLint("StaticFieldLeak")
    public Application application;

    public ApplicationHolder(Application application) {
        this.application = application;
    }
}
