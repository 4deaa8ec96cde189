/*
 * Robolectric tests of the category video screen. Each test starts a StubServer, launches the app
 * and MainActivity, and waits for the category list to fill. It then taps the first category,
 * which opens a FragmentHostActivity hosting VideoListFragment, and that fragment loads
 * /jijiu/videolist. The tests check the header and sub-category tabs, tab-driven and manual
 * scrolling, offline and server-error handling, and opening a video's detail. After every
 * simulated connectivity change the helpers broadcast CONNECTIVITY_ACTION and idle, so the app's
 * receivers run before anything is asserted.
 */
package cn.fenvatec.jijiu.video;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static cn.fenvatec.jijiu.AppTestSupport.fragmentOf;
import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.offline;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.common.ResizeInputActivity;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.main.MainActivity;
import cn.fenvatec.jijiu.result.VideoListResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.FragmentHostActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // The stub must be running before startApp and MainActivity so the main screen's category
        // request gets a reply. Waiting for a non-empty category adapter guarantees
        // openFirstCategory has a row to tap.
        server = StubServer.start();
        startApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("categories", () -> main.categoryAdapter.getData().size() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the main screen's first category, 急救技能 (sub-categories 心肺复苏 and 止血包扎). */
    private FragmentHostActivity openFirstCategory() {
        // Lets the category RecyclerView lay out first; without that,
        // findViewHolderForAdapterPosition(0) can return null and the click throws.
        idle();
        main.categoryList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // follow picks up the activity the click started and builds it, so the returned host is
        // live and already set up.
        FragmentHostActivity host = follow(main, FragmentHostActivity.class);
        assertTrue(fragmentOf(host) instanceof VideoListFragment);
        return host;
    }

    private static RecyclerView list(Activity host) {
        return host.findViewById(R.id.video_list);
    }

    private static void waitForRows(Activity host) {
        // Five adapter items is one item at position 0 ahead of the videos, then three 心肺复苏 videos
        // at positions 1 to 3 and one 止血包扎 video at position 4 (1 + 3 + 1 = 5). Idling afterwards
        // lays the rows out so view holders can be looked up.
        waitFor("videos", () -> list(host).getAdapter().getItemCount() == 5);
        idle();
    }

    private static TextView tab(Activity host, int index) {
        // Only the title TextView inside each tab item is returned; tests click its parent, the
        // tab item itself, to switch tabs.
        return ((ViewGroup) host.findViewById(R.id.tab_container)).getChildAt(index).findViewById(R.id.title);
    }

    private static void network(Activity host, NetworkInfo info) {
        // Changing the shadow's active network notifies nobody by itself; the broadcast makes the
        // app re-read it. A null info means no connection.
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void aCategoryShowsItsSubCategoryTabsAndTheirVideosUnderTheHeader() {
        FragmentHostActivity host = openFirstCategory();
        waitForRows(host);
        // The request body must carry the tapped category's id as the string "1" under cid_1.
        assertTrue(server.lastParams("/jijiu/videolist").contains("\"cid_1\":\"1\""));
        assertEquals("急救技能", ((TextView) host.findViewById(R.id.head_title)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.head_tab_container).getVisibility());
        assertEquals(2, ((ViewGroup) host.findViewById(R.id.tab_container)).getChildCount());
        assertEquals("心肺复苏", tab(host, 0).getText().toString());
        assertEquals("止血包扎", tab(host, 1).getText().toString());
        assertTrue(tab(host, 0).isSelected());
        assertFalse(tab(host, 1).isSelected());

        // the three 心肺复苏 videos, then 止血包扎's; the first starts right under the tab bar
        RecyclerView.ViewHolder first = list(host).findViewHolderForAdapterPosition(1);
        assertEquals("成人心肺复苏", ((TextView) first.itemView.findViewById(R.id.video_title)).getText().toString());
        assertTrue(((TextView) first.itemView.findViewById(R.id.video_desc)).getText().toString().endsWith("次播放"));
        // The first video's top equals the header tab container's bottom, so the list is laid out
        // directly under the tab bar.
        assertEquals(host.findViewById(R.id.head_tab_container).getBottom(), first.itemView.getTop());

        // the list's toolbar has the search entry too
        host.findViewById(R.id.search_action).performClick();
        // The toolbar's search action opens ResizeInputActivity hosting VideoSearchFragment, the
        // same screen the main screen's search opens.
        assertTrue(fragmentOf(follow(host, ResizeInputActivity.class)) instanceof VideoSearchFragment);
    }

    @Test
    public void aTabTapScrollsToItsVideosAndScrollingBackSelectsTheFirstTab() {
        FragmentHostActivity host = openFirstCategory();
        waitForRows(host);
        TextView title = host.findViewById(R.id.head_title);
        float fullSize = title.getTextSize();

        ((View) tab(host, 1).getParent()).performClick();
        idle();
        // The extra 30 ms of main-looper time lets the scroll posted by the tap finish. Afterwards
        // position 4, the only 止血包扎 video, is the last fully visible row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        LinearLayoutManager llm = (LinearLayoutManager) list(host).getLayoutManager();
        assertEquals(4, llm.findLastCompletelyVisibleItemPosition());
        assertTrue(tab(host, 1).isSelected());
        assertFalse(tab(host, 0).isSelected());
        // The header title shrinks once the list is scrolled away from its top and returns to full
        // size, within 0.01, when the list is back at the top.
        assertTrue(title.getTextSize() < fullSize);

        // The offset of -10000 is larger than the whole content, so the list always comes to rest
        // at its top.
        list(host).scrollBy(0, -10000);
        idle();
        assertTrue(tab(host, 0).isSelected());
        assertFalse(tab(host, 1).isSelected());
        assertEquals(fullSize, title.getTextSize(), 0.01f);
    }

    @Test
    public void aSubCategoryWithoutAnIdGetsItsTabBackWhenScrolledTo() {
        FragmentHostActivity host = openFirstCategory();
        waitForRows(host);
        VideoListFragment fragment = (VideoListFragment) fragmentOf(host);
        // the same reply, but its first sub-category comes without an id
        Gson gson = new Gson();
        // The Gson round trip builds a separate copy of the first category, so only the copy gets
        // the empty category_id and the fragment's own object stays unchanged.
        JsonObject first = gson.toJsonTree(fragment.positionCategories.get(0)).getAsJsonObject();
        first.addProperty("category_id", "");
        // Feeding applyCategoryList the id-less copy together with positionCategories.get(3)
        // rebuilds the tabs from these two categories. The test then checks that scrolling back
        // still reselects tab 0 although its category has no id.
        fragment.applyCategoryList(Arrays.asList(gson.fromJson(first, VideoListResult.Category.class),
                fragment.positionCategories.get(3)));
        idle();

        ((View) tab(host, 1).getParent()).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertTrue(tab(host, 1).isSelected());
        list(host).scrollBy(0, -10000);
        idle();
        assertTrue(tab(host, 0).isSelected());
        assertFalse(tab(host, 1).isSelected());
    }

    @Test
    public void offlineTheNoNetworkViewShowsUntilTheNetworkIsBackAndALoadedListStays() {
        // The online NetworkInfo is kept before going offline so it can be restored later through
        // network().
        NetworkInfo online = main.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        offline();
        FragmentHostActivity host = openFirstCategory();
        idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.nonetwork_container).getVisibility());
        assertEquals("请检查您的网络设置", ShadowToast.getTextOfLatestToast());
        // A null lastParams shows that no video list request was sent while offline.
        assertNull(server.lastParams("/jijiu/videolist"));

        // Restoring the network is enough to trigger the load; no other user action is involved.
        network(host, online);
        waitForRows(host);
        assertEquals(View.GONE, host.findViewById(R.id.nonetwork_container).getVisibility());
        assertEquals(View.VISIBLE, list(host).getVisibility());

        // Losing the network after a successful load leaves the list and its five items in place,
        // and the no-network view stays hidden.
        network(host, null);
        assertEquals(View.GONE, host.findViewById(R.id.nonetwork_container).getVisibility());
        assertEquals(View.VISIBLE, list(host).getVisibility());
        assertEquals(5, list(host).getAdapter().getItemCount());
    }

    @Test
    public void aServerErrorShowsItsMessageAndLoadsNothing() {
        // The next /jijiu/videolist reply comes back with error code 1 and this message, which the
        // screen shows as a toast.
        server.failNext("/jijiu/videolist", 1, "分类已下线");
        FragmentHostActivity host = openFirstCategory();
        waitFor("reply", () -> "分类已下线".equals(ShadowToast.getTextOfLatestToast()));
        // One item means only the item at position 0 remains and no videos were added. The loading
        // view ends INVISIBLE and the tab header GONE.
        assertEquals(1, list(host).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.page_loading).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.head_tab_container).getVisibility());
    }

    @Test
    public void aRowOpensTheVideoDetailAndOfflineOnlyShowsTheTip() {
        FragmentHostActivity host = openFirstCategory();
        waitForRows(host);
        // A download id is stored first, so the test can check that opening a video resets it to
        // "".
        SP.getInstance2().setDownLoadId("1009");
        // Position 3 is the third 心肺复苏 video, whose id is 1003.
        list(host).findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VideoDetailFragment.class.getName(), intent.getStringExtra(BaseActivity.EXTRA_FRAGMENT));
        Bundle args = intent.getBundleExtra(BaseActivity.EXTRA_ARGUMENTS);
        // The detail screen receives the video as a Parcelable under "Video" inside the arguments
        // bundle.
        assertEquals("1003", ((VideoListResult.Video) args.getParcelable("Video")).getId());
        assertEquals("", SP.getInstance2().getDownLoadId());

        network(host, null);
        // Clearing toasts makes the next assertion see only the tip produced by this click.
        ShadowToast.reset();
        list(host).findViewHolderForAdapterPosition(1).itemView.performClick();
        // While offline, the tap starts no activity and only shows the tip.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("请检查您的网络设置", ShadowToast.getTextOfLatestToast());
    }
}
