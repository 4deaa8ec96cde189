package unnamed;

import android.app.Activity;

/**
 * Receives an activity object together with an Activity context.
 */
public interface ActivityCallback {
    void handleActivity(Object activity, Activity context);
}
