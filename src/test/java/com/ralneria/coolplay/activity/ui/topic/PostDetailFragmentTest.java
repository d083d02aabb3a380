/*
 * Exercises the post detail screen, opened with a post_id extra, against a stub server that each
 * test starts and stops itself. Likes follow the server's count, comments page and refresh and
 * keep their rows when a reload fails, a guest is sent to log in while a user can post. Replies
 * thread under their comment, and only a comment's writer may delete it. Helpers build the screen,
 * read a text view, read which resource the like icon came from, and type and send a comment.
 * Shares are checked through WeChatApp.received, a static list cleared before each test so one
 * test's messages don't reach another.
 */
package com.ralneria.coolplay.activity.ui.topic;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.bean.CommentListData;
import com.ralneria.coolplay.service.PostService;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.coolplay.stub.WeChatApp;
import com.ralneria.coolplay.widget.LoginDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostDetailFragmentTest {

    /**
     * Set at the start of each test and stopped in that test's finally block.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPreferences();
        // A static list, so it is cleared before every test.
        WeChatApp.received.clear();
    }

    private static ActivityController<PostDetailActivity> start(String postId) {
        // Builds the screen through setup() from an intent holding only post_id; the controller
        // lets a test recreate the screen.
        return Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("post_id", postId)).setup();
    }

    private static PostDetailActivity open(String postId) {
        return start(postId).get();
    }

    private static String text(PostDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int likeIcon(PostDetailActivity detail) {
        // The resource id the like icon's drawable was made from, which tells the grey icon from
        // the red one.
        return shadowOf(((ImageView) detail.findViewById(R.id.iv_favorite)).getDrawable()).getCreatedFromResId();
    }

    private static void send(PostDetailActivity detail, String comment) {
        ((EditText) detail.findViewById(R.id.et_content)).setText(comment);
        detail.findViewById(R.id.btn_commit).performClick();
        // Runs the main looper, so a toast or dialog the send shows can be checked at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void likeAndUnlikeFollowTheServer() throws Exception {
        // Started before try, so finally always has a server to stop.
        server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            PostDetailActivity detail = open("p3");
            // p3 starts unliked for this user: count 0 and the grey icon.
            waitFor(() -> text(detail, R.id.tv_like_count).equals("0") && likeIcon(detail) == R.drawable.tx_good_gray);
            detail.findViewById(R.id.iv_favorite).performClick();
            // The tap likes it; count and icon change once the server answers.
            waitFor(() -> text(detail, R.id.tv_like_count).equals("1") && likeIcon(detail) == R.drawable.tx_good_red);

            // Each open builds a new screen, so its count and icon come from the server, not from
            // the earlier screen.
            PostDetailActivity again = open("p3");
            waitFor(() -> text(again, R.id.tv_like_count).equals("1") && likeIcon(again) == R.drawable.tx_good_red);
            again.findViewById(R.id.iv_favorite).performClick();
            waitFor(() -> text(again, R.id.tv_like_count).equals("0") && likeIcon(again) == R.drawable.tx_good_gray);
            // A third screen confirms the unlike reached the server.
            PostDetailActivity third = open("p3");
            waitFor(() -> text(third, R.id.tv_like_count).equals("0") && likeIcon(third) == R.drawable.tx_good_gray);
        } finally {
            server.stop();
        }
    }

    @Test
    public void commentsPageRefreshAndCommentingAsGuestAndUser() throws Exception {
        server = TestSupport.startServer();
        try {
            // No one is logged in, and the comment list still loads.
            PostDetailActivity detail = open("p3");
            RecyclerView comments = detail.findViewById(R.id.rv_comment_list);
            SmartRefreshLayout refresh = detail.findViewById(R.id.refreshLayout);
            // The first page holds 20 comments; load more adds the last 2, and a refresh goes back
            // to 20.
            waitFor(() -> comments.getAdapter().getItemCount() == 20);
            refresh.autoLoadMore();
            waitFor(() -> comments.getAdapter().getItemCount() == 22 && refresh.getState() == RefreshState.None);
            refresh.autoRefresh();
            waitFor(() -> comments.getAdapter().getItemCount() == 20 && refresh.getState() == RefreshState.None);

            server.stop();
            // With the server stopped, the refresh shows an error toast, ends the spinner and
            // keeps the 20 rows.
            refresh.autoRefresh();
            waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> refresh.getState() == RefreshState.None);
            assertEquals(20, comments.getAdapter().getItemCount());
            // A fresh server for the rest of the test; finally stops this one.
            server = TestSupport.startServer();

            // A guest is asked to log in first, and nothing is sent.
            send(detail, "游客来了");
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
            ShadowDialog.getLatestDialog().dismiss();

            TestSupport.logIn(server, "13800000002");
            // The empty comment's toast is checked without waiting, so it has to appear during the
            // click.
            send(detail, "");
            assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
            send(detail, "我的车是越野款");
            // 22 comments plus the new one give 23; the list holds the first page of 20 with the
            // new row added, 21.
            waitFor(() -> text(detail, R.id.tv_comment_count).equals("评论 23"));
            assertEquals(21, comments.getAdapter().getItemCount());
            // Reads page 1 straight from the server: the new comment comes first and carries the
            // poster's uid.
            CommonResult1<CommentListData> first = RetrofitManager.getInstance().createRequest(PostService.class)
                    .getComments("p3", new android.util.ArrayMap<>()).execute().body();
            assertEquals("我的车是越野款", first.getData().list.get(0).getContent());
            assertEquals("10002", first.getData().list.get(0).getFromUid());
        } finally {
            server.stop();
        }
    }

    @Test
    public void repliesLandUnderTheirCommentAndTheAuthorDeletes() throws Exception {
        server = TestSupport.startServer();
        try {
            TestSupport.logIn(server, "13800000001");
            // Kept as a controller so the screen can be recreated further on.
            ActivityController<PostDetailActivity> controller = start("p1");
            PostDetailActivity detail = controller.get();
            RecyclerView comments = detail.findViewById(R.id.rv_comment_list);
            // p1 has one top comment; waiting for both counts means its row is laid out and can be
            // clicked.
            waitFor(() -> comments.getAdapter().getItemCount() == 1 && comments.getChildCount() == 1);

            // Tapping a comment makes the next message a reply to it, as the input's hint shows.
            comments.findViewHolderForAdapterPosition(0).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("回复->玩家小李", ((EditText) detail.findViewById(R.id.et_content)).getHint().toString());
            send(detail, "回复楼主");
            // Three rows: the top comment, an earlier reply, and the new reply last.
            waitFor(() -> comments.getAdapter().getItemCount() == 3 && comments.getChildCount() == 3);
            assertEquals("回复楼主", ((TextView) comments.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_content)).getText());

            // A reply to a reply: under the same top comment, naming whom it answers.
            comments.findViewHolderForAdapterPosition(1).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            send(detail, "再回一句");
            waitFor(() -> comments.getAdapter().getItemCount() == 4 && comments.getChildCount() == 4);
            assertEquals("车主小王 回复 车主小王",
                    ((TextView) comments.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_nick)).getText().toString());
            // The post's count covers the top comment and its replies: 1 + 3 = 4.
            waitFor(() -> text(detail, R.id.tv_comment_count).equals("评论 4"));

            // Its writer deletes a reply: the top comment counts one fewer.
            comments.findViewHolderForAdapterPosition(1).itemView.performLongClick();
            // Confirms the delete dialog the long press opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            waitFor(() -> text(detail, R.id.tv_comment_count).equals("评论 3"));
            assertEquals(3, comments.getAdapter().getItemCount());

            // A reply's row tapped, then the top comment: the new reply answers the top comment.
            comments.findViewHolderForAdapterPosition(1).itemView.performClick();
            // The later tap wins, so the reply's nick line names only its writer.
            comments.findViewHolderForAdapterPosition(0).itemView.performClick();
            send(detail, "只回楼主");
            waitFor(() -> comments.getAdapter().getItemCount() == 4 && comments.getChildCount() == 4);
            assertEquals("车主小王", ((TextView) comments.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_nick)).getText().toString());
            // Turned after a reply: the new screen lists the post afresh.
            controller.recreate();
            RecyclerView turned = controller.get().findViewById(R.id.rv_comment_list);
            // The recreated screen shows only the top comment, with its replies folded.
            waitFor(() -> turned.getAdapter().getItemCount() == 1);

            // Someone else may delete their own comment on this post, not another's.
            Helper.getInstance().logout();
            TestSupport.logIn(server, "13800000002");
            PostDetailActivity other = open("p1");
            RecyclerView list = other.findViewById(R.id.rv_comment_list);
            waitFor(() -> list.getChildCount() == 1);
            // The toggle unfolds the thread: the top comment and its three replies.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_child_toggle).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
            list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
            // The long press opened no dialog: the latest is an earlier one and no longer showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            // Deleting the top comment takes its replies with it: count 0 and an empty list.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            waitFor(() -> text(other, R.id.tv_comment_count).equals("评论 0"));
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void shareSendsTheWebPageWithASmallThumbnailToWeChat() throws Exception {
        server = TestSupport.startServer();
        try {
            PostDetailActivity detail = open("p1");
            // p1 has three pictures; the counter reads 1/3 once they are in.
            waitFor(() -> text(detail, R.id.tv_picture_count).equals("1/3"));
            // The first picture as served, cropped to fill the pager, not the 48×48 error image.
            ImageView first = (ImageView) ((ViewGroup) detail.findViewById(R.id.rv_picture)).getChildAt(0);
            waitFor(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == first.getWidth());
            // Shares twice, to moments and then to a chat; each tap on the share icon opens a new
            // dialog.
            detail.findViewById(R.id.iv_share).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_moments).performClick();
            detail.findViewById(R.id.iv_share).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat).performClick();

            // Requests are recorded in send order: timeline first, session second.
            assertEquals(2, WeChatApp.received.size());
            SendMessageToWX.Req moments = (SendMessageToWX.Req) WeChatApp.received.get(0);
            SendMessageToWX.Req chat = (SendMessageToWX.Req) WeChatApp.received.get(1);
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
            assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
            assertTrue(((WXWebpageObject) chat.message.mediaObject).webpageUrl.contains("post_id=p1"));
            assertTrue(moments.message.title.startsWith("今天带小车去湖边跑了一圈"));
            // The thumbnail is present and at most 32 KB, and checkArgs accepts the whole request.
            assertNotNull(chat.message.thumbData);
            assertTrue(chat.message.thumbData.length <= 32 * 1024);
            assertTrue(chat.checkArgs());
        } finally {
            server.stop();
        }
    }
}
