/*
 * Robolectric tests of the message list screen, covering paging, the unread mark, row binding and
 * the offline case. sixMessagesForUser1 signs in as user 2 and sends four likes and two replies
 * one at a time, then signs back in as user 1. The screen is built only after that, and its first
 * load returns the five newest messages. scrollToEnd stands in for a user scrolling to the bottom,
 * which makes the screen ask for the next page. The assertions follow the page counter and hasMore
 * through three requests, then a pull-to-refresh and a row tap.
 */
package cn.fenvatec.jijiu.main;

import static cn.fenvatec.jijiu.AppTestSupport.offline;
import static cn.fenvatec.jijiu.AppTestSupport.signIn;
import static cn.fenvatec.jijiu.AppTestSupport.startApp;
import static cn.fenvatec.jijiu.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.api.AppCBSApi;
import cn.fenvatec.jijiu.result.MessageResult;
import cn.fenvatec.jijiu.video.VideoDetailActivity;

import com.dalritec.core.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;
import retrofit2.Call;

import unnamed.ApiRequests;
import unnamed.ResultCallback;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Another user (the doctor, uid 2) likes four comments of user 1 and replies to two. */
    private void sixMessagesForUser1() {
        signIn(server, "2", "13800000002");
        // Counts responses; each call waits until the count passes its value from before the send,
        // so the six calls reach the stub in array order and the last reply is the newest message.
        AtomicInteger done = new AtomicInteger();
        // Each triple is the endpoint, the name of its comment id parameter and the id; likes send
        // comment_id while replies send commentid.
        String[][] calls = {{"adddigg", "comment_id", "1"}, {"adddigg", "comment_id", "3"},
                {"adddigg", "comment_id", "5"}, {"adddigg", "comment_id", "6"},
                {"commitComment", "commentid", "1"}, {"commitComment", "commentid", "3"}};
        for (String[] call : calls) {
            Map<String, String> params = new HashMap<>();
            params.put(call[1], call[2]);
            // Both fields go on every call; the reply text is "回复 " followed by the id, so the
            // reply to comment 3 shows that text on the first row in the binding test.
            params.put("video_id", "1001");
            params.put("comment", "回复 " + call[2]);
            // Captured before the send, so the wait below passes only after this call's own
            // response has arrived.
            int before = done.get();
            ApiRequests.request(RuntimeEnvironment.getApplication(), AppCBSApi.class, call[0], params,
                    new ResultCallback<Object>() {
                        public void onFailure(Call<Object> c, Throwable e) {}
                        public void onNoNetwork(Call<Object> c) {}
                        public void onPrepare(Call<Object> c) {}
                        public void onResponse(Call<Object> c, Object result) { done.incrementAndGet(); }
                        public void onStart(Call<Object> c) {}
                    });
            waitFor(call[0], () -> done.get() > before);
        }
        signIn(server, "1", "13800000001");
    }

    /**
     * Without an exact measure and a layout pass the list has no attached rows; a larger height
     * keeps more rows bound.
     */
    private static void layout(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolls to the last adapter item and lays out at 800 so that item is attached at the
        // bottom.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list, 800);
        // setScrollState is not public, so reflection moves the list to scroll state 1 and then
        // back to 0, the drag-then-idle change a scroll listener sees when a real drag ends at the
        // bottom.
        ReflectionHelpers.callInstanceMethod(list, "setScrollState", ClassParameter.from(int.class, 1));
        ReflectionHelpers.callInstanceMethod(list, "setScrollState", ClassParameter.from(int.class, 0));
    }

    @Test
    public void pagesMarkTheUnreadRowsAndOpenTheVideo() {
        sixMessagesForUser1();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The first page holds five rows.
        waitFor("page 1", () -> activity.messageAdapter.getData().size() == 5);
        MessageResult.DataBean.ListBean newest = activity.messageAdapter.getData().get(0);
        // The newest message is the reply to comment 3, which has type 1.
        assertEquals(1, newest.getType());
        // selectedPosition 5 places the unread mark on the sixth row before that row has even been
        // loaded.
        assertEquals(5, activity.messageAdapter.selectedPosition);

        scrollToEnd(activity.recyclerView);
        // The second page adds the remaining message, six rows in all, and the page counter moves
        // to 2.
        waitFor("page 2", () -> activity.messageAdapter.getData().size() == 6);
        assertEquals(2, activity.page);
        // the page after the last one is empty: paging stops
        scrollToEnd(activity.recyclerView);
        // The third request returns an empty page, which clears hasMore.
        waitFor("empty page", () -> !activity.hasMore);
        // One more scroll must send nothing: the last request on record still asks for page 3, and
        // neither the counter nor the row count moves.
        scrollToEnd(activity.recyclerView);
        cn.fenvatec.jijiu.AppTestSupport.idle();
        assertTrue(server.lastParams("/jijiu/message/getlist").contains("\"page\":\"3\""));
        assertEquals(3, activity.page);
        assertEquals(6, activity.messageAdapter.getData().size());

        // the unread mark sits on the sixth row: the sixth message is the last unread one
        layout(activity.recyclerView, 8000);
        RecyclerView.ViewHolder row = activity.recyclerView.findViewHolderForAdapterPosition(5);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_tips).getVisibility());

        // mListener is the private listener the layout calls on a pull; calling it directly
        // refreshes without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.refreshLayout, "mListener");
        pull.onRefresh();
        // A refresh goes back to page 1 and replaces the rows with that page's five.
        waitFor("refresh", () -> activity.page == 1 && activity.messageAdapter.getData().size() == 5);

        layout(activity.recyclerView, 8000);
        // Tapping the newest row opens the video, and the row's video id and comment id travel in
        // the arguments bundle.
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        Bundle args = intent.getBundleExtra(BaseActivity.EXTRA_ARGUMENTS);
        assertEquals(newest.getVideo_id(), args.getString("Video_id"));
        assertEquals(newest.getComment_id(), args.getString("comment_id"));
    }

    @Test
    public void replyAndLikeRowsBindTheirOwnTexts() {
        sixMessagesForUser1();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor("page 1", () -> activity.messageAdapter.getData().size() == 5);
        layout(activity.recyclerView, 8000);
        // Row 0 is the newest reply and row 2 is a like.
        View reply = activity.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        View like = activity.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("回复了你的评论：回复 3", ((TextView) reply.findViewById(R.id.msg_title)).getText().toString());
        assertEquals("按压多久换一次人？", ((TextView) reply.findViewById(R.id.msg_content)).getText().toString());
        assertEquals("点赞了你的评论", ((TextView) like.findViewById(R.id.msg_title)).getText().toString());
        TextView likeContent = like.findViewById(R.id.msg_content);
        // A like row limits its content to two lines.
        assertEquals(2, likeContent.getMaxLines());
        // a like row's holder reused for a reply shows the whole reply again
        activity.messageAdapter.onBindViewHolder(
                (com.chad.library.adapter.base.viewholder.BaseViewHolder)
                        activity.recyclerView.findViewHolderForAdapterPosition(2), 0);
        assertEquals(Integer.MAX_VALUE, likeContent.getMaxLines());
    }

    @Test
    public void offlineShowsATipAndSendsNothing() {
        signIn(server, "1", "13800000001");
        // Offline is set before the screen is built so its first load already sees no network.
        offline();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals("请检查您的网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.refreshLayout.isRefreshing());
        // No message list request ever reached the stub.
        assertTrue(server.lastParams("/jijiu/message/getlist") == null);
    }
}
