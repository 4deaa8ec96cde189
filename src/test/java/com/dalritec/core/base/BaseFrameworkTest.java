/*
 * Robolectric tests of the core base classes, using a minimal PageFragment and HostActivity that
 * record what reaches them. startFragment starts a FragmentHostActivity carrying the fragment
 * class and its arguments; hostPage takes that intent and builds the host. The tests check that
 * arguments reach the fragment, that back presses go to the fragment before the host, that pages
 * show the no-network view and retry, and that events reach every activity and fragment. Both
 * classes write to the shared static received list.
 */
package com.dalritec.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BaseFragment;
import unnamed.WebHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseFrameworkTest {

    /**
     * The list is static so any instance can record into it. It also outlives a single test, so
     * the event test clears it first.
     */
    public static final List<String> received = new ArrayList<>();

    public static class PageFragment extends BaseFragment<WebHost> {
        public int backPresses;
        public int retries;

        @Override
        public void onNetworkRetry(int times) {
            // Only the latest times value is kept, so the assertions see the most recent retry
            // count.
            retries = times;
        }

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            // Without arguments the page shows empty text instead of failing.
            text.setText(getArguments() == null ? "" : getArguments().getString("Title"));
            return text;
        }

        @Override
        public boolean onBackPressed() {
            backPresses++;
            // Returns true only on the first press, which consumes it and keeps the host open.
            // From the second press on it returns false, and the host finishes.
            return backPresses == 1;
        }

        @Override
        public void onReceiveEvent(String action, Bundle data) {
            received.add("fragment:" + action + ":" + data.getString("Code"));
        }
    }

    public static class HostActivity extends BaseActivity<WebHost> {
        @Override
        public void onReceiveEvent(String action, Bundle data) {
            received.add("activity:" + action + ":" + data.getString("Code"));
        }
    }

    private static FragmentHostActivity hostPage(BaseActivity<?> from, String title) {
        Bundle args = new Bundle();
        args.putString("Title", title);
        // startFragment does not add the fragment here; it starts FragmentHostActivity, whose
        // intent is then built into a live activity.
        from.startFragment(PageFragment.class, args);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FragmentHostActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
    }

    private static PageFragment pageOf(BaseActivity<?> host) {
        // A hosted page is the host's only fragment, so it sits at index 0.
        return (PageFragment) host.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void startFragmentHostsTheFragmentWithItsArgumentsAndPassesBackPresses() {
        HostActivity from = Robolectric.buildActivity(HostActivity.class).setup().get();
        FragmentHostActivity host = hostPage(from, "详情");
        PageFragment page = pageOf(host);
        // contentView is the TextView returned by onCreateContentView, showing the Title argument.
        assertEquals("详情", ((TextView) page.contentView).getText().toString());

        host.onBackPressed();
        assertEquals(1, page.backPresses);
        assertTrue(!host.isFinishing());
        host.onBackPressed();
        assertEquals(2, page.backPresses);
        assertTrue(host.isFinishing());
    }

    @Test
    public void offlinePagesShowTheNoNetworkViewAndRetryWhenTheNetworkIsBack() {
        HostActivity from = Robolectric.buildActivity(HostActivity.class).setup().get();
        FragmentHostActivity host = hostPage(from, "页面");
        PageFragment page = pageOf(host);
        android.net.ConnectivityManager cm = host.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        host.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.noNetworkView.getVisibility());
        // Going offline only shows the no-network view and does not call onNetworkRetry.
        assertEquals(0, page.retries);

        shadowOf(cm).setActiveNetworkInfo(online);
        host.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.noNetworkView.getVisibility());
        // When the network returns, the view hides and onNetworkRetry is called with times = 1.
        assertEquals(1, page.retries);
    }

    @Test
    public void anEventSentByAFragmentReachesEveryActivityAndFragment() {
        received.clear();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PageFragment sender = pageOf(hostPage(activity, "a"));
        // A second page is hosted so that two fragments exist and both must receive the event.
        pageOf(hostPage(activity, "b"));

        Bundle data = new Bundle();
        data.putString("Code", "42");
        sender.sendEvent("LoginSuccess", data);

        assertTrue(received.contains("activity:LoginSuccess:42"));
        // Exactly two fragment entries, one from the sender and one from the other page, show each
        // fragment got the event once. HostActivity adds the activity entry.
        assertEquals(2, received.stream().filter(r -> r.equals("fragment:LoginSuccess:42")).count());
    }
}
