package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * activity回调
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
  public FragmentLifecycleCallbacks fragmentCallbacks;
  public SupportLifecycleCallbacks supportCallbacks;
  public ActivityCallback listener;

  public ActivityCallbacks(ActivityCallback listener) {
    // At most one of the two callback objects is created; fragmentCallbacksEnabled takes
    // precedence over supportCallbacksEnabled.
    if (AppConfig.fragmentCallbacksEnabled) {
      fragmentCallbacks = new FragmentLifecycleCallbacks(listener);
    } else {
      if (AppConfig.supportCallbacksEnabled) {
        supportCallbacks = new SupportLifecycleCallbacks(listener);
      }
    }
    this.listener = listener;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Registration also needs the runtime lifecycle switch and a FragmentActivity; other
    // activities go straight to the listener.
    if (AppConfig.getInstance().isLifecycleCallbacksEnabled()) {
      // 在Activity里面监听Fragment的生命周期
      if (fragmentCallbacks != null && activity instanceof FragmentActivity) {
        ((FragmentActivity) activity).z().i(fragmentCallbacks, true);
      }
      else if (supportCallbacks != null && activity instanceof FragmentActivity) {
        ((FragmentActivity)activity).z().i(supportCallbacks, true);
      }
    }
    if (listener != null) {
      // The listener receives the activity on create and on start only; the other lifecycle events
      // are ignored.
      listener.handleActivity(activity, activity);
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    if (listener != null) {
      listener.handleActivity(activity, activity);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }
}
