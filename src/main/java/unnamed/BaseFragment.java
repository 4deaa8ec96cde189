/*
 * Wraps every page's view in a FrameLayout root so an app-wide no-network view can be layered over
 * it without the subclass knowing. Visibility is tracked in active across resume, pause and hide
 * so onShow and onHide come in pairs. The toolbar, loading view and navigation belong to the host
 * BaseActivity, and every helper does nothing when the host is missing or not a BaseActivity. A
 * fragment shown inside a PushDialogFragment records it in hostDialog, which makes finish close
 * the dialog and keeps the page out of the toolbar title.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;

import java.util.Map;

/**
 * Fragment base of the core. The subclass's view from onCreateContentView sits in a FrameLayout
 * (getRootContainer); the host BaseActivity's toolbar is shared, and the fragment that is shown
 * writes its title into it.
 */
public abstract class BaseFragment<Config extends ConfigObservable> extends Fragment {

    public FrameLayout rootContainer;
    public View contentView;
    public String title;
    /**
     * True between an onShow and the matching onHide; read by isActive.
     */
    public boolean active;
    /**
     * Non-null while the fragment is the content of a PushDialogFragment; it turns finish into a
     * dismiss and stops onShow from writing the title.
     */
    public PushDialogFragment hostDialog;
    public View noNetworkView;
    /**
     * Counts recoveries seen while the no-network view was showing and is never reset, so the
     * third recovery passes 3 to onNetworkRetry.
     */
    public int networkRetryTimes;

    // ================================================================================= content

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onContentViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootContainer = new FrameLayout(inflater.getContext());
        contentView = onCreateContentView(inflater, rootContainer, savedInstanceState);
        if (contentView != null) {
            // A view that is already attached somewhere is not added again, since adding a view
            // that has a parent throws.
            if (contentView.getParent() == null) rootContainer.addView(contentView);
        }
        // The root is returned even when the subclass gave no content, so getView is never null
        // after this point.
        return rootContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hook gets the subclass's own content view, not the wrapping root that view holds.
        onContentViewCreated(contentView, savedInstanceState);
    }

    public ViewGroup getRootContainer() {
        return rootContainer;
    }

    public View findViewById(int id) {
        View view = getView();
        // getView is the root container, so the search also covers the no-network view once it was
        // added.
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden stays inactive and gets onShow only later, through
        // onHiddenChanged.
        if (!isHidden()) {
            active = true;
            onShow(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The active check keeps a fragment already hidden from receiving a second onHide when it
        // pauses.
        if (active) {
            active = false;
            onHide(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Follows hide and show calls even when the fragment is not resumed.
        active = !hidden;
        if (hidden) onHide(null);
        else onShow(null);
    }

    /**
     * The fragment is shown: a page of the activity (not a child, not in a dialog) that has a
     * title puts it on the toolbar.
     */
    public void onShow(Bundle bundle) {
        // Child fragments and dialog content never touch the shared toolbar, and a page without a
        // title leaves the toolbar as it is.
        if (hostDialog == null && getParentFragment() == null && title != null) {
            updateTitleBar();
        }
    }

    public void onHide(Bundle bundle) {
    }

    public boolean isActive() {
        return active;
    }

    // ================================================================================= toolbar

    public BaseActivity<?> getBaseActivity() {
        FragmentActivity activity = getActivity();
        // Null when the fragment is detached or its host is another kind of activity.
        return activity instanceof BaseActivity ? (BaseActivity<?>) activity : null;
    }

    public Toolbar getToolbar() {
        BaseActivity<?> activity = getBaseActivity();
        return activity == null ? null : activity.getToolbar();
    }

    public void updateNavigationIcon() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) toolbar.setNavigationIcon(com.dalritec.core.R.drawable.nav_back_black);
    }

    public void setToolbarType(BaseActivity.ToolbarType type) {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) activity.setToolbarType(type);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void updateTitleBar() {
        // A null title is written as an empty string.
        setToolbarTitle(title == null ? "" : title);
    }

    public void setToolbarTitle(String title) {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) activity.setToolbarTitle(title);
    }

    public void setTitleStyled(String title, int color, int gravity) {
        // The title field is kept so onShow still knows the page has a title; the plain toolbar
        // title is cleared so only the custom view shows.
        this.title = title;
        BaseActivity<?> activity = getBaseActivity();
        if (activity == null) return;
        TextView textView = new TextView(activity);
        textView.setText(title);
        textView.setTextColor(color);
        textView.setGravity(gravity);
        // The float overload of setTextSize takes sp.
        textView.setTextSize(17);
        activity.setToolbarTitle("");
        activity.setToolbarCenterCustomView(textView);
    }

    public void showToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) toolbar.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) toolbar.setVisibility(View.GONE);
    }

    public void setToolbarBackground(Drawable drawable) {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) activity.setToolbarBackground(drawable);
    }

    // ================================================================================= loading

    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLoading(boolean loading) {
        BaseActivity<?> activity = getBaseActivity();
        // Nothing happens when the host has no loading view.
        if (activity == null || activity.loadingView == null) return;
        activity.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The animation runs only while the loading view is visible and is stopped when it hides.
        if (loading) activity.loadingView.playAnimation();
        else activity.loadingView.cancelAnimation();
    }

    public void showLoadingDialog() {
        setLoading(true);
    }

    public void hideLoadingDialog() {
        setLoading(false);
    }

    public void keepScreenOn() {
        Activity activity = getActivity();
        if (activity != null) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void cancelKeepScreenOn() {
        Activity activity = getActivity();
        if (activity != null) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onRefreshState() {
    }

    public void onPageReady() {
    }

    // ================================================================================= network

    public boolean isNetworkAvailable() {
        Context context = getContext();
        // getNetworkType returns -1 when there is no network; without a context the network counts
        // as unavailable.
        return context != null && BaseActivity.getNetworkType(context) != -1;
    }

    /**
     * The network changed (state: the network type, -1 without one). By default the page is
     * covered by the app's no-network view while offline and tried again once the network is
     * back; screens that show their own offline state override this.
     */
    public void onNetworkChanged(int state) {
        // Before onCreateView there is no root to cover, so the change is ignored.
        if (rootContainer == null) return;
        if (state != -1) {
            // A recovery counts only when the offline view was actually showing, so a switch
            // between two networks triggers no retry.
            if (noNetworkView != null && noNetworkView.getVisibility() == View.VISIBLE) {
                noNetworkView.setVisibility(View.GONE);
                onNetworkRetry(++networkRetryTimes);
            }
            return;
        }
        if (noNetworkView == null) {
            noNetworkView = LayoutInflater.from(rootContainer.getContext())
                    .inflate(BaseApplication.getApp().getNoNetworkLayoutId(), rootContainer, false);
            rootContainer.addView(noNetworkView);
        }
        noNetworkView.setVisibility(View.VISIBLE);
    }

    public void onNetworkRetry(int times) {
    }

    public void onPermissionResult(String permission, boolean granted) {
    }

    // ================================================================================= back, finish

    /**
     * true when the fragment consumed the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public boolean handleBackKey() {
        return onBackPressed();
    }

    public boolean canSwipeBack(int mode) {
        return true;
    }

    /**
     * Closes the page: the dialog that hosts the fragment, or the host activity.
     */
    public void finish() {
        if (hostDialog != null) {
            dismissHostDialog();
            return;
        }
        Activity activity = getActivity();
        if (activity != null) activity.finish();
    }

    public void finish(Bundle result) {
        Activity activity = getActivity();
        if (activity != null && result != null) {
            // The result is set only when one is given; inside a dialog it still goes to the
            // activity, but only the dialog closes.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtras(result));
        }
        finish();
    }

    // ================================================================================= dialogs

    public void showDialogFragment(BaseFragment content) {
        showDialogFragment(content, null);
    }

    public void showDialogFragment(BaseFragment content, DialogInterface.OnDismissListener listener) {
        PushDialogFragment dialog = new PushDialogFragment();
        dialog.dismissListener = listener;
        // The tag is the content's class name, so two dialogs showing the same class share a tag
        // in the child fragment manager.
        dialog.show(getChildFragmentManager(), content.getClass().getName(), content);
    }

    public void setHostDialog(PushDialogFragment dialog) {
        hostDialog = dialog;
    }

    public void dismissHostDialog() {
        if (hostDialog != null) hostDialog.dismiss();
    }

    public void onHostAction(String action, boolean success) {
    }

    // ================================================================================= helpers

    public int dp2px(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void showToast(CharSequence text) {
        Context context = getContext();
        // Nothing shows for null or empty text or once the fragment is detached.
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public <T> void requestApi(Class<?> api, String method, Map<String, String> params, ResultCallback<T> callback) {
        ApiRequests.request(getContext(), api, method, params, callback);
    }

    /**
     * Analytics: this build has no analytics SDK, so the event is only logged.
     */
    public void trackEvent(String eventId) {
        Logger2.debug("trackEvent", eventId);
    }

    public void trackEventWithValues(String eventId, Map<String, String> values) {
        // values is written in Map.toString form after the event id.
        Logger2.debug("trackEvent", eventId + " " + values);
    }

    public void sendEvent(String action, Bundle data) {
        BaseActivity.dispatchEvent(action, data);
    }

    public void onReceiveEvent(String action, Bundle data) {
    }

    public void startFragment(Class<? extends Fragment> fragment) {
        startFragment(fragment, (Bundle) null);
    }

    public void startFragment(Class<? extends Fragment> fragment, Bundle args) {
        BaseActivity<?> activity = getBaseActivity();
        // Nothing starts when the host is not a BaseActivity.
        if (activity != null) activity.startFragment(fragment, args);
    }

    public void startFragment(Class<? extends Fragment> fragment, Class<? extends Activity> host, Bundle args) {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) activity.startFragment(fragment, host, args);
    }
}
