/*
 * Checks the router that browser links reach. A browsable VIEW link to the welcome address
 * resolves to BrowserRouteActivity alone. The router starts the welcome screen in a new task and
 * finishes, and the consent dialog of a first start appears. Any other link only closes the router
 * and starts nothing.
 */
package cn.fenvatec.jijiu.main;

import static cn.fenvatec.jijiu.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.fenvatec.jijiu.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserRouteActivityTest {

    private static Intent link(String uri) {
        // Browsers add CATEGORY_BROWSABLE to the links they open, so the router's filter must
        // accept it for the link to resolve.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void theWelcomeLinkOpensTheAppAtItsWelcomeScreen() {
        // a browser's link resolves to the router
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(link("yl://jijiu/welcome"), 0);
        assertEquals(1, handlers.size());
        assertEquals(BrowserRouteActivity.class.getName(), handlers.get(0).activityInfo.name);

        BrowserRouteActivity route = Robolectric.buildActivity(BrowserRouteActivity.class,
                link("yl://jijiu/welcome")).setup().get();
        assertTrue(route.isFinishing());
        Intent next = shadowOf(route).peekNextStartedActivity();
        // peek leaves the intent in place, so follow can still take it. The router is itself
        // finishing, so it starts the next screen in a new task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        follow(route, WelcomeActivity.class);
        // a first start: the privacy consent comes up
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.onBtnAgree) != null);
    }

    @Test
    public void anyOtherLinkOnlyClosesTheRouter() {
        // A trailing slash, another path with a query and another host are all refused, so only
        // the exact host and path open the app.
        for (String uri : new String[]{"yl://jijiu/welcome/", "yl://jijiu/video?id=1001", "yl://other/welcome"}) {
            BrowserRouteActivity route = Robolectric.buildActivity(BrowserRouteActivity.class, link(uri))
                    .setup().get();
            assertTrue(uri, route.isFinishing());
            assertNull(uri, shadowOf(route).getNextStartedActivity());
        }
    }
}
