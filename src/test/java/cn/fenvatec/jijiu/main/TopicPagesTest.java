/*
 * Robolectric tests of the two web topic pages that the main screen's categories 10 and 11 open.
 * setUp runs the welcome screen's one-second delay, opens the main screen from the intent it
 * starts and waits until categories have loaded. openCategory finds a category by id, taps it,
 * takes the page it started and then hides the main screen. webView reaches the page's WebView
 * through its SimpleWebFragment, and the shadow records loaded URLs and the clients the page set.
 */
package cn.fenvatec.jijiu.main;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static cn.fenvatec.jijiu.AppTestSupport.fragmentOf;
import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.jijiu.R;

import com.dalritec.core.base.FragmentHostActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import unnamed.ServerUrls;

/** The topic pages the main screen's categories 10 and 11 open. */
@RunWith(RobolectricTestRunner.class)
public class TopicPagesTest {
    private StubServer server;
    /**
     * Kept so covered() can pause and stop the main screen once a page covers it.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
        // Advances past the welcome screen's one-second delay, which starts the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = mainScreen.get();
        // Waits for any categories, because openCategory searches the loaded list by id.
        waitFor("categories", () -> main.categoryAdapter.getData().size() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the category with this id on the main screen. */
    private FragmentHostActivity openCategory(String id) {
        int position = 0;
        while (!id.equals(main.categoryAdapter.getData().get(position).getId())) position++;
        RecyclerView list = main.categoryList;
        // The list needs a measure and a layout pass before the row's view holder exists to be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        FragmentHostActivity page = follow(main, FragmentHostActivity.class);
        covered();
        return page;
    }

    /**
     * The page covers the main screen: it stops, and the system hides its window. (Robolectric
     * leaves the window drawing, and a fading scroll bar there never ends its fade.)
     */
    private void covered() {
        mainScreen.pause().stop();
        // dispatchAppVisibility is not public, so reflection tells the main screen's view root
        // that its window is hidden, and idle() then lets that take effect.
        ReflectionHelpers.callInstanceMethod(main.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, false));
        idle();
    }

    private static WebView webView(FragmentHostActivity page) {
        return ((SimpleWebFragment) fragmentOf(page)).getWebView();
    }

    @Test
    public void xgfyOpensAsAnImmersivePageWhoseLinksOpenDetailPages() {
        FragmentHostActivity page = openCategory("10");
        assertTrue(fragmentOf(page) instanceof XGFYVideoFragment);
        // The page loads its address with source=app added as the query.
        assertEquals(ServerUrls.whfyUrl + "?source=app", shadowOf(webView(page)).getLastLoadedUrl());
        // Immersive: no toolbar, the status bar in the base color and a white title in the center
        // container.
        assertEquals(View.GONE, page.getToolbar().getVisibility());
        assertEquals(page.getResources().getColor(R.color.base_color), page.getWindow().getStatusBarColor());
        TextView title = (TextView) page.toolbarCenterContainer.getChildAt(0);
        assertEquals("新冠防护", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        // a link in the page opens its detail page, titled as the topic; the page stays
        String link = ServerUrls.appBaseUrl + "/jijiu/videocontent?id=1001";
        // Returning true means the WebView does not load the link itself; the page starts a detail
        // page for it.
        assertTrue(shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), link));
        FragmentHostActivity detail = follow(page, FragmentHostActivity.class);
        assertTrue(fragmentOf(detail) instanceof XGFYDetailFragment);
        // The link already has a query, so source=app is appended with an ampersand.
        assertEquals(link + "&source=app", shadowOf(webView(detail)).getLastLoadedUrl());
        assertEquals("新冠防护", detail.getToolbar().getTitle().toString());
        assertEquals(View.VISIBLE, detail.getToolbar().getVisibility());
        // the detail page keeps its title whatever the page calls itself
        shadowOf(webView(detail)).getWebChromeClient().onReceivedTitle(webView(detail), "成人心肺复苏");
        assertEquals("新冠防护", detail.getToolbar().getTitle().toString());
    }

    @Test
    public void yqztOpensItsDetailPageUnderTheCategoryTitle() {
        FragmentHostActivity page = openCategory("11");
        assertTrue(fragmentOf(page) instanceof YQZTDetailFragment);
        assertEquals(ServerUrls.juheUrl + "?source=app", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("疫情专题", page.getToolbar().getTitle().toString());
        // The category page also ignores the title the content reports.
        shadowOf(webView(page)).getWebChromeClient().onReceivedTitle(webView(page), "急救专题");
        assertEquals("疫情专题", page.getToolbar().getTitle().toString());
        idle();
        // Pressing back on this page finishes it.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
