/*
 * Robolectric tests of the video search screen, which the main screen's search action opens as
 * ResizeInputActivity hosting VideoSearchFragment. searchFor types a keyword and fires the
 * keyboard's search action, which sends /jijiu/search with q and page. scrollToEnd then drives the
 * list to its end so the next page loads, until an empty page marks the list as fully loaded.
 * Other tests cover a failed page, a keyword with no results, going offline before and after
 * results, and opening a result. Every item count is the number of result rows plus two further
 * adapter items.
 */
package cn.fenvatec.jijiu.video;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static cn.fenvatec.jijiu.AppTestSupport.fragmentOf;
import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.offline;
import static cn.fenvatec.jijiu.AppTestSupport.settle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvatec.common.ResizeInputActivity;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.main.MainActivity;
import cn.fenvatec.jijiu.result.VideoSearchResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.UIRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The seed has six videos about 急救 and five results to a page: page 1 has five, page 2 one,
 * page 3 none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSearchFragmentTest {
    private StubServer server;
    private ResizeInputActivity search;
    private VideoSearchFragment fragment;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search_action).performClick();
        search = follow(main, ResizeInputActivity.class);
        fragment = fragmentOf(search);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * UIRecyclerView is the list type that exposes loadAlled, which the paging test waits on.
     */
    private UIRecyclerView list() {
        return search.findViewById(R.id.video_list);
    }

    /** Types the keyword and presses the keyboard's search key. */
    private void searchFor(String keyword) {
        EditText input = search.findViewById(R.id.search_input);
        input.setText(keyword);
        // Firing IME_ACTION_SEARCH on the input plays the keyboard's search key, which is the path
        // the screen reacts to.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A swipe up to the list's end (from a bit above it, if it is there already). */
    private void scrollToEnd() {
        idle();
        // If the list already sits at its end, a downward scrollBy moves nothing and produces no
        // scroll. Stepping 50 px up first makes the following scroll a real move to the end.
        list().scrollBy(0, -50);
        list().scrollBy(0, 100000);
    }

    private String lastSearch() {
        return server.lastParams("/jijiu/search");
    }

    @Test
    public void resultsPageInAsTheListIsScrolledUntilAPageIsEmpty() {
        searchFor("急救");
        // Five results from page 1 plus the two extra items; the request must carry the keyword
        // and page "1".
        waitFor("page 1", () -> list().getAdapter().getItemCount() == 5 + 2);
        assertTrue(lastSearch().contains("\"q\":\"急救\"") && lastSearch().contains("\"page\":\"1\""));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_label).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.empty_container).getVisibility());

        scrollToEnd();
        waitFor("page 2", () -> list().getAdapter().getItemCount() == 6 + 2);
        assertTrue(lastSearch().contains("\"page\":\"2\""));
        // The fragment's page counter is 2 only once page 2 has been loaded.
        assertEquals(2, fragment.page);

        scrollToEnd();
        // Page 3 returns nothing, so the list sets loadAlled, and the count stays at six results
        // plus two.
        waitFor("empty page 3", () -> list().loadAlled);
        assertTrue(lastSearch().contains("\"page\":\"3\""));
        assertEquals(6 + 2, list().getAdapter().getItemCount());
        // everything is loaded: scrolling asks for nothing more
        server.failNext("/jijiu/search", 1, "不该再请求");
        scrollToEnd();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPageKeepsThePageNumberSoTheSamePageIsAskedForAgain() {
        searchFor("急救");
        waitFor("page 1", () -> list().getAdapter().getItemCount() == 5 + 2);
        // The page 2 request fails: page stays 1 and the count stays 5 + 2. The next scroll
        // therefore asks for page 2 again, and this time it succeeds.
        server.failNext("/jijiu/search", 1, "服务繁忙");
        scrollToEnd();
        waitFor("error", () -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, fragment.page);
        assertEquals(5 + 2, list().getAdapter().getItemCount());

        scrollToEnd();
        waitFor("page 2", () -> list().getAdapter().getItemCount() == 6 + 2);
        assertTrue(lastSearch().contains("\"page\":\"2\""));
        assertEquals(2, fragment.page);
    }

    @Test
    public void aKeywordWithoutResultsShowsTheEmptyView() {
        searchFor("骨折");
        // 骨折 has no results in the seed data: the empty view shows, the list and result label are
        // GONE, and the loading view ends INVISIBLE.
        waitFor("reply", () -> search.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_result_label).getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.page_loading).getVisibility());
    }

    @Test
    public void offlineASearchOnlyShowsTheTipAndShownResultsStay() {
        searchFor("烫伤");
        waitFor("results", () -> list().getAdapter().getItemCount() == 1 + 2);
        // The last request body is saved so the test can later show that the offline search sent
        // nothing new.
        String sent = lastSearch();

        offline();
        search.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // With results on screen, losing the network does not bring up the no-network view.
        assertEquals(View.GONE, search.findViewById(R.id.nonetwork_container).getVisibility());
        searchFor("扭伤");
        idle();
        assertEquals("请检查您的网络设置", ShadowToast.getTextOfLatestToast());
        // An unchanged last request shows the offline search for 扭伤 never reached the server, and
        // the earlier single result stays shown.
        assertEquals(sent, lastSearch());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(1 + 2, list().getAdapter().getItemCount());
    }

    @Test
    public void offlineBeforeAnyResultTheNoNetworkViewShows() {
        offline();
        search.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // With no results shown yet, the no-network view appears as soon as connectivity is lost.
        assertEquals(View.VISIBLE, search.findViewById(R.id.nonetwork_container).getVisibility());
        searchFor("急救");
        idle();
        assertEquals("请检查您的网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(lastSearch());
    }

    @Test
    public void aResultOpensTheVideoDetail() {
        searchFor("海姆立克");
        waitFor("results", () -> list().getAdapter().getItemCount() == 1 + 2);
        idle();
        // Position 1 is the first result row, the one after the first extra item.
        View row = list().findViewHolderForAdapterPosition(1).itemView;
        // the server marks the keyword with a <font> tag: the row shows it as styled text
        assertEquals("海姆立克急救法", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
        assertEquals("气道异物", ((TextView) row.findViewById(R.id.tv_tag1)).getText().toString());
        row.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VideoDetailFragment.class.getName(), intent.getStringExtra(BaseActivity.EXTRA_FRAGMENT));
        Bundle args = intent.getBundleExtra(BaseActivity.EXTRA_ARGUMENTS);
        // The search result reaches the detail screen as a VideoSearchResult.Video under
        // "SearchVideo", not under the key the category list uses.
        assertEquals("1007", ((VideoSearchResult.Video) args.getParcelable("SearchVideo")).getId());
    }
}
