/*
 * Robolectric tests of the main screen, each run against a StubServer started fresh in setUp and
 * stopped in tearDown. Test data is created through ApiRequests while signed in as one user, and
 * the test then signs in as the user under test, so these helpers must run before openMain.
 * openMain lets the welcome screen's one-second delay pass, builds MainActivity from the intent
 * that delay started, and keeps the controller so later steps can deliver new intents. Views are
 * laid out at a fixed size so list and pager children exist, and nextStarted pops started intents
 * one at a time in click order.
 */
package cn.fenvatec.jijiu.main;

import static cn.fenvatec.jijiu.AppTestSupport.idle;
import static cn.fenvatec.jijiu.AppTestSupport.settle;
import static cn.fenvatec.jijiu.AppTestSupport.signIn;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import cn.fenvatec.common.ResizeInputActivity;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.result.VideoCategoryResult;
import cn.fenvatec.jijiu.usercenter.UserCenterFragment;
import cn.fenvatec.jijiu.video.VideoDetailActivity;
import cn.fenvatec.jijiu.video.VideoListFragment;
import cn.fenvatec.jijiu.video.VideoSearchFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.FragmentHostActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import retrofit2.Call;

import unnamed.ApiRequests;
import unnamed.FeedbackDialogFragment;
import unnamed.ResultCallback;
import unnamed.SimpleConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced in every setUp, so no stub state carries over from one test to the next.
     */
    private StubServer server;
    /**
     * Set only by openMain; the kicked-off test delivers intents through it, so openMain must run
     * before that step.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test can start its own server.
        server.stop();
    }

    /** After the consent of the app's start, the welcome screen opens the main screen a second later. */
    private MainActivity openMain() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // idleFor moves the looper clock on one second and runs the delayed start; this line then
        // pops that start from the application's queue, so a second call would get nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives create, start and resume with the intent the welcome screen built, so any
        // extras it set reach the main screen.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static void layout(View view) {
        // Without an EXACTLY measure and a layout pass, the RecyclerView or pager has no attached
        // children and findViewHolderForAdapterPosition returns null; the 8000-pixel height keeps
        // every row on screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 8000);
    }

    private static Intent nextStarted(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Each call takes exactly one intent off the activity's queue, so the clicks and the
        // checks must come in the same order; a missing intent fails here with null in the
        // message.
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** User 2 likes a comment of user 1: user 1 gets one unread message. */
    private void oneMessageForUser1() {
        // The like has to come from a different account than the one that owns the comment, or
        // user 1 would get no message.
        signIn(server, "2", "13800000002");
        Map<String, String> params = new HashMap<>();
        params.put("comment_id", "1");
        // Set only in onResponse: a failure or a no-network result leaves it false, so the wait
        // below never ends early on an error.
        AtomicBoolean done = new AtomicBoolean();
        ApiRequests.request(RuntimeEnvironment.getApplication(), AppCBSApi.class, "adddigg", params,
                new ResultCallback<Object>() {
                    public void onFailure(Call<Object> c, Throwable e) {}
                    public void onNoNetwork(Call<Object> c) {}
                    public void onPrepare(Call<Object> c) {}
                    public void onResponse(Call<Object> c, Object result) { done.set(true); }
                    public void onStart(Call<Object> c) {}
                });
        // The request completes asynchronously, so the test must not switch users until the stub
        // has recorded the like.
        waitFor("like", done::get);
        // Signing back in as user 1 makes the main screen load user 1's unread count, which the
        // single like has set to one.
        signIn(server, "1", "13800000001");
    }

    @Test
    public void mainScreenOpensCategoriesBannerSearchMessagesUserCenterAndFeedback() {
        oneMessageForUser1();
        MainActivity main = openMain();
        // Six categories and five banners are what the stub returns; each wait polls until that
        // load has reached the adapter.
        waitFor("categories", () -> main.categoryAdapter.getData().size() == 6);
        waitFor("banners", () -> main.bannerAdapter.getCount() == 5);
        waitFor("unread count", () -> main.messageBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", main.messageBadge.getText().toString());

        // a category opens its video list
        layout(main.categoryList);
        // Adapter position 0 is the category with id 1, as the check on the parcelable below
        // confirms.
        main.categoryList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent list = nextStarted(main, FragmentHostActivity.class);
        assertEquals(VideoListFragment.class.getName(), list.getStringExtra(BaseActivity.EXTRA_FRAGMENT));
        assertEquals("1", ((VideoCategoryResult.Category) list
                .getBundleExtra(BaseActivity.EXTRA_ARGUMENTS).getParcelable("Category")).getId());

        // the banner page in front (the first banner) opens its video
        layout(main.bannerPager);
        View page = null;
        // A pager may keep the pages beside the current one as children, shifted by one page
        // width, so the page in front is found as the child whose left edge equals the pager's
        // scroll offset (0 at the start, which gives the first banner).
        for (int i = 0; i < main.bannerPager.getChildCount(); i++) {
            View child = main.bannerPager.getChildAt(i);
            if (child.getLeft() == main.bannerPager.getScrollX()) page = child;
        }
        // If no child lined up with the scroll offset, page stays null and this throws.
        page.performClick();
        Intent video = nextStarted(main, VideoDetailActivity.class);
        assertEquals("1001", video.getBundleExtra(BaseActivity.EXTRA_ARGUMENTS).getString("VideoId"));

        main.findViewById(R.id.search_action).performClick();
        assertEquals(VideoSearchFragment.class.getName(),
                nextStarted(main, ResizeInputActivity.class).getStringExtra(BaseActivity.EXTRA_FRAGMENT));

        main.findViewById(R.id.main_message_action).performClick();
        nextStarted(main, MessageActivity.class);

        main.findViewById(R.id.main_mine_action).performClick();
        // The drawer animation and the fragment transaction run on the looper, so it must be idled
        // before the drawer state and the fragment's visibility are checked.
        idle();
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        Fragment userCenter = main.getSupportFragmentManager().findFragmentByTag("UserCenterFragment");
        assertTrue(userCenter instanceof UserCenterFragment && userCenter.isVisible());

        main.findViewById(R.id.main_feedback_action).performClick();
        // The dialog fragment is added through a transaction that only runs when the looper is
        // idled.
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FeedbackDialog") instanceof FeedbackDialogFragment);
    }

    @Test
    public void aLoginEndedElsewhereIsClearedAndItsMessageShownOnTheMainScreen() {
        signIn(server, "1", "13800000001");
        // The stub marks this login as taken by another device before the main screen sends
        // anything, so every request it makes on open is refused.
        server.signInElsewhere("13800000001");
        MainActivity main = openMain();
        waitFor("kicked off", () -> !SP.getInstance2().isLoggedIn());
        settle();
        // A refused request restarts MainActivity, marking the intent with this From value.
        Intent intent = nextStarted(main, MainActivity.class);
        assertEquals("YLApplication.ShotOff", intent.getStringExtra("From"));

        // MainActivity is single-task: the running screen gets the intent of each refused request
        assertEquals(0, main.categoryAdapter.getData().size());
        // Several requests are refused, and each queues its own restart; the loop drains them all
        // and hands each to the running screen through newIntent, as a single-task activity would
        // receive them.
        for (; intent != null; intent = shadowOf(main).getNextStartedActivity()) {
            controller.newIntent(intent);
            idle();
        }
        // However many intents arrived, exactly one confirm dialog is shown.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SimpleConfirmDialog).count());
        // After the restarts the lists load again without a login, to the same six and five items.
        waitFor("lists without the login", () -> main.categoryAdapter.getData().size() == 6
                && main.bannerAdapter.getCount() == 5);
        SimpleConfirmDialog dialog = (SimpleConfirmDialog) main.getSupportFragmentManager()
                .findFragmentByTag("ResultErrorDialog");
        assertEquals("您的账号已在其他设备登录，请重新登录", dialog.messageView.getText().toString());
        View userCenter = main.findViewById(R.id.main_user_center_container);
        // The user center falls back to its signed-out view: login prompt text and no logout
        // button.
        assertEquals("点击登录", ((TextView) userCenter.findViewById(R.id.login_desc)).getText().toString());
        assertEquals(View.GONE, userCenter.findViewById(R.id.logout_action).getVisibility());

        // Confirming removes the dialog in a transaction that idle() completes.
        dialog.confirmButton.performClick();
        idle();
        assertFalse(dialog.isAdded());
    }
}
