/*
 * Builds every screen on one shared layout. onCreate inflates the root with its toolbar and
 * content frame, lets the subclass fill the frame, adds any fragment named in the intent, then
 * starts watching connectivity and calls onAfterCreate. All setContentView overloads replace the
 * child of the frame, not the window's content. Empty hooks let subclasses step in at fixed
 * points. Events and network changes are passed down through every BaseFragment, nested ones
 * included. startFragment opens a fragment in a host activity through the two extras.
 */
package com.dalritec.core.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.dalritec.core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiRequests;
import unnamed.BaseFragment;
import unnamed.ConfigObservable;
import unnamed.ResultCallback;

/**
 * Activity base of the core. Its layout is a RootContainer (id root) holding the toolbar and a
 * content frame; the subclass's content, or the fragment handed in by startFragment, goes into
 * that frame.
 */
public class BaseActivity<Config extends ConfigObservable> extends AppCompatActivity {

    /**
     * TOP keeps the content below the toolbar, FLOAT lays the content under a visible toolbar, and
     * HIDE removes the toolbar along with its space.
     */
    public enum ToolbarType {TOP, FLOAT, HIDE}

    /**
     * These intent keys are read back in onCreate: one holds the fragment's class name, the other
     * its argument bundle.
     */
    public static final String EXTRA_FRAGMENT = "BaseActivity.Fragment";
    public static final String EXTRA_ARGUMENTS = "BaseActivity.Arguments";

    public RootContainer rootLayout;
    public Toolbar toolbar;
    public ViewGroup toolbarCenterContainer;
    public FrameLayout contentContainer;
    public LottieAnimationView loadingView;
    public View noNetworkView;
    /**
     * A subclass may change this before super.onCreate; onCreate applies it through
     * setToolbarType.
     */
    public ToolbarType toolbarType = ToolbarType.TOP;
    /**
     * It is only read through isSwipeBackEnabled. disableSwipeBack turns it off, and nothing here
     * turns it back on.
     */
    public boolean swipeBackEnabled = true;
    /**
     * The active network's type, -1 without one; fragments hear of each change.
     */
    public int networkType;
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = getNetworkType();
            // networkType is read just before the receiver is registered, so a broadcast that
            // finds the same type is dropped, and fragments hear only of real changes.
            if (type == networkType) return;
            networkType = type;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                dispatchNetworkChanged(fragment, type);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = (RootContainer) LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        toolbar = rootLayout.findViewById(R.id.toolbar);
        toolbarCenterContainer = rootLayout.findViewById(R.id.toolbar_center_container);
        contentContainer = rootLayout.findViewById(R.id.base_content);
        // super.setContentView: subclasses may forbid their own setContentView
        super.setContentView(rootLayout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The hooks run after the views above exist, so overrides may use the toolbar and the
        // containers.
        initNavigationIcon();
        initLoadingView();
        int statusBarColor = getStatusBarColor();
        // 0 means no colour was chosen and the system colour stays; setStatusBarColor needs API
        // 21.
        if (statusBarColor != 0 && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(statusBarColor);
        }
        // Applies the field's current value, so a type chosen before onCreate takes effect here.
        setToolbarType(toolbarType);
        if (getContentLayoutId() != 0) {
            // This goes through this class's setContentView, so the layout lands in the content
            // frame.
            setContentView(getContentLayoutId());
        }
        String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT);
        // On a restore the fragment manager brings the fragment back by itself; adding it here as
        // well would make two of it.
        if (fragmentName != null && savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragmentName);
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.base_content, fragment, fragmentName)
                    .commitNow();
        }
        networkType = getNetworkType();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        onAfterCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This path always gives the hook a null bundle.
        onActivityResume(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        onActivityPause(null);
    }

    // ================================================================================= hooks

    /**
     * 0: the activity shows only what setContentView or startFragment puts in.
     */
    public int getContentLayoutId() {
        return 0;
    }

    public void onAfterCreate(Bundle savedInstanceState) {
    }

    public void onActivityResume(Bundle bundle) {
    }

    public void onActivityPause(Bundle bundle) {
    }

    public void initNavigationIcon() {
        toolbar.setNavigationIcon(R.drawable.nav_back_black);
    }

    public void initLoadingView() {
    }

    public int getStatusBarColor() {
        BaseApplication app = BaseApplication.getApp();
        // Returns 0 when there is no application object, which keeps the system colour.
        return app == null ? 0 : app.getStatusBarColor();
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    public void disableSwipeBack() {
        swipeBackEnabled = false;
    }

    /**
     * Reaches top-level fragments only: unlike events and network changes, permission results are
     * not passed to nested child fragments.
     */
    public void onPermissionResult(String permission, boolean granted) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment<?>) fragment).onPermissionResult(permission, granted);
            }
        }
    }

    public void onReceiveEvent(String action, Bundle data) {
    }

    // ================================================================================= content

    // The overloads don't call each other, so a subclass that forbids its own can still set its
    // layout through super.
    @Override
    public void setContentView(int layoutResID) {
        // Inflated against the content frame to get its layout params but not attached;
        // showContent attaches it.
        showContent(LayoutInflater.from(this).inflate(layoutResID, contentContainer, false));
    }

    @Override
    public void setContentView(View view) {
        showContent(view);
    }

    private void showContent(View view) {
        showContent(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        showContent(view, params);
    }

    private void showContent(View view, ViewGroup.LayoutParams params) {
        // The frame holds one child at a time, so each call replaces the content set before.
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
    }

    public View getRootLayout() {
        return rootLayout;
    }

    // ================================================================================= toolbar

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarType(ToolbarType type) {
        toolbarType = type;
        toolbar.setVisibility(type == ToolbarType.HIDE ? View.GONE : View.VISIBLE);
        // The cast needs the content frame's parent to give it FrameLayout params. TOP pushes the
        // frame down by toolbar_height; the other types let it start at the top.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        lp.topMargin = type == ToolbarType.TOP ? getResources().getDimensionPixelSize(R.dimen.toolbar_height) : 0;
        contentContainer.setLayoutParams(lp);
    }

    public void setToolbarBackground(Drawable drawable) {
        toolbar.setBackground(drawable);
    }

    public void setToolbarBackgroundColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setToolbarCenterCustomView(View view) {
        toolbarCenterContainer.removeAllViews();
        if (view != null) toolbarCenterContainer.addView(view);
    }

    public void setWindowBackground(Drawable drawable) {
        getWindow().setBackgroundDrawable(drawable);
    }

    public void setStatusBarDarkText(boolean dark) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = getWindow().getDecorView();
            // The flags are changed bit by bit, so the other system UI flags stay as they were.
            int flags = decor.getSystemUiVisibility();
            if (dark) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and gives 0 when that lookup
        // finds nothing.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    // ================================================================================= loading

    public void setLoadingAnimation(String assetName) {
        // Each call makes a new view, adds it to the root and points loadingView at it; the view
        // starts hidden, 64 dp square and centred.
        loadingView = new LottieAnimationView(this);
        loadingView.setAnimation(assetName);
        loadingView.setRepeatCount(LottieDrawable.INFINITE);
        loadingView.setVisibility(View.GONE);
        // At density 2.0 this gives 128 px.
        int size = dp2px(64);
        rootLayout.addView(loadingView, new FrameLayout.LayoutParams(size, size, android.view.Gravity.CENTER));
    }

    // ================================================================================= helpers

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks from the last added fragment backwards. Only the topmost visible BaseFragment is
        // asked; if it does not handle back, the activity does.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                if (((BaseFragment<?>) fragment).onBackPressed()) return;
                break;
            }
        }
        super.onBackPressed();
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetworkAvailable() {
        return getNetworkType() != -1;
    }

    public int getNetworkType() {
        return getNetworkType(this);
    }

    /**
     * The connected active network's type (ConnectivityManager.TYPE_*), -1 without one.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as no network.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static void dispatchNetworkChanged(Fragment fragment, int type) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment<?>) fragment).onNetworkChanged(type);
        }
        // Child fragment managers are only reached through added fragments, because
        // getChildFragmentManager throws for a fragment that is not attached to a host.
        if (fragment.isAdded()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                dispatchNetworkChanged(child, type);
            }
        }
    }

    public int dp2px(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, and adding 0.5 before the
        // cast gives 28.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void requestPermission(String permission) {
        // A permission already granted is answered at once with true; otherwise the answer comes
        // later through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionResult(permission, true);
        } else {
            // Every request uses code 1; results are matched by permission name, not by code.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission is reported by name with its own result; empty arrays, as from a
        // cancelled request, report nothing.
        for (int i = 0; i < permissions.length; i++) {
            onPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * The app-wide event bus: every living BaseActivity and each of its BaseFragments gets it.
     */
    public void sendEvent(String action, Bundle data) {
        dispatchEvent(action, data);
    }

    public static void dispatchEvent(String action, Bundle data) {
        // The list is copied first, so a handler that opens or closes a screen does not change the
        // list while it is being walked.
        for (Activity living : new ArrayList<Activity>(BaseApplication.getApp().activities)) {
            if (!(living instanceof BaseActivity)) continue;
            BaseActivity<?> activity = (BaseActivity<?>) living;
            activity.onReceiveEvent(action, data);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                dispatchToFragment(fragment, action, data);
            }
        }
    }

    public static void dispatchToFragment(Fragment fragment, String action, Bundle data) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment<?>) fragment).onReceiveEvent(action, data);
        }
        if (fragment.isAdded()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                dispatchToFragment(child, action, data);
            }
        }
    }

    public <T> void requestApi(Class<?> api, String method, Map<String, String> params, ResultCallback<T> callback) {
        ApiRequests.request(this, api, method, params, callback);
    }

    /**
     * Analytics: this build has no analytics SDK, so the event is only logged.
     */
    public void trackEvent(String eventId) {
        unnamed.Logger2.debug("trackEvent", eventId);
    }

    public void startFragment(Class<? extends Fragment> fragment, Class<? extends Activity> host, Bundle args) {
        Intent intent = new Intent(this, host);
        // Only the class name travels in the intent; the host's onCreate rebuilds the fragment
        // from it.
        intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
        if (args != null) intent.putExtra(EXTRA_ARGUMENTS, args);
        startActivity(intent);
    }

    public void startFragment(Class<? extends Fragment> fragment, Class<? extends Activity> host) {
        startFragment(fragment, host, null);
    }

    public void startFragment(Class<? extends Fragment> fragment, Bundle args) {
        // The default host is FragmentHostActivity.
        startFragment(fragment, FragmentHostActivity.class, args);
    }
}
