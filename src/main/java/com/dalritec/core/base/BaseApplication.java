/*
 * Holds the process-wide instance in a static field and tracks live activities through a lifecycle
 * callback registered in onCreate. Each activity is added when created and removed when destroyed,
 * so activities lists those not yet destroyed, in creation order. onCreate builds config from the
 * subclass's createWebHost. The other methods are defaults that subclasses override to supply
 * request parameters, ids and screen hooks.
 */
package com.dalritec.core.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ConfigObservable;

/**
 * Application base of the core: the single instance, the activities that are alive, the global
 * Config and the hooks the request layer and the screens ask the app for.
 */
public abstract class BaseApplication<Config extends ConfigObservable> extends Application {

    public static BaseApplication app;

    /**
     * Set once in onCreate from createWebHost; null before then.
     */
    public Config config;

    public final List<Activity> activities = new ArrayList<>();

    public static BaseApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        // Set first: classes loaded from the subclass's onCreate read it in static initialisers.
        app = this;
        super.onCreate();
        // Runs after super.onCreate, so createWebHost can already use the application context and
        // the static app.
        config = createWebHost();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
                // Called after the add, so the hook already finds the new activity in activities.
                onActivityCreate(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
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
                activities.remove(activity);
            }
        });
    }

    public void launchActivity(Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        // NEW_TASK is required when starting from a non-activity context such as this one;
        // CLEAR_TOP finishes the activities above an existing instance of the target and brings
        // that instance forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Finishes every activity that is alive.
     */
    public void exitApp() {
        // A copy is iterated so that removals made by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public Map<String, Object> getCommonParams() {
        // A new map per call, so a caller may add to it without affecting other callers.
        return new HashMap<>();
    }

    public String getClientId() {
        return "";
    }

    public int getStatusBarColor() {
        return 0;
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onApiResponse(String api, boolean success) {
    }

    public void onResultError(int code, String msg) {
    }

    public int getNoNetworkLayoutId() {
        return 0;
    }

    public abstract Config createWebHost();
}
