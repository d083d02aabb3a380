/*
 * Tests the topic participant screen against a local stub server, opened with a topic that carries
 * only the id "t1". It pages the participant list from 10 to 12 and refreshes back to 10, then
 * swaps in a new fragment and checks that paging starts over from empty. It then uses the
 * activity's TopicViewModel to fetch topic lists with two different filters. Finally it points the
 * view model at a topic the stub lacks, which finishes the screen.
 */
package com.ralneria.coolplay.activity.ui.topic;

import static com.ralneria.coolplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.TestSupport;
import com.ralneria.coolplay.bean.TopicListData;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.stub.StubServer;
import com.ralneria.easeui.widget.MyTitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicJoinActivityTest {

    /**
     * Runs before each test so none sees preferences, such as a login, left by an earlier one.
     */
    @Before
    public void freshPreferences() throws Exception {
        TestSupport.freshPreferences();
    }

    @Test
    public void participantsPageByPageAndTopicsLoadThroughTheViewModel() throws Exception {
        // The server is started inside the try's scope, and the finally stops it even when an
        // assertion or a wait fails.
        StubServer server = TestSupport.startServer();
        try {
            Topic_1 topic = new Topic_1();
            topic.setId("t1");
            // setup() runs create, start and resume, so the screen starts loading as soon as it is
            // built; the topic reaches it through the "topic" extra.
            TopicJoinActivity activity = Robolectric.buildActivity(TopicJoinActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TopicJoinActivity.class).putExtra("topic", topic)).setup().get();
            // The first check keeps the cast from running before the list view exists; 10 is the
            // size of the first page the stub serves.
            waitFor(() -> activity.findViewById(R.id.rv_join_users) != null
                    && ((RecyclerView) activity.findViewById(R.id.rv_join_users)).getAdapter().getItemCount() == 10);
            // The title comes from the loaded topic data, since the Intent's topic has only an id;
            // 12 is the total the list reaches after one more page (10 + 2).
            assertEquals("周末湖边试车", ((MyTitleBar) activity.findViewById(R.id.title_bar)).titleView.getText().toString());
            assertEquals("12", ((TextView) activity.findViewById(R.id.tv_join_count)).getText().toString());
            RecyclerView users = activity.findViewById(R.id.rv_join_users);
            SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
            // Waiting for RefreshState.None as well as the count makes sure the load has fully
            // ended before the refresh below starts.
            refresh.autoLoadMore();
            waitFor(() -> users.getAdapter().getItemCount() == 12 && refresh.getState() == RefreshState.None);
            // A refresh replaces the list with the first page rather than adding to it, so the
            // count falls from 12 back to 10.
            refresh.autoRefresh();
            waitFor(() -> users.getAdapter().getItemCount() == 10 && refresh.getState() == RefreshState.None);

            // Opened again in the same screen: no page from before, then its own first pages.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, TopicJoinFragment.newInstance()).commitNow();
            RecyclerView again = activity.findViewById(R.id.rv_join_users);
            SmartRefreshLayout againRefresh = activity.findViewById(R.id.refresh_layout);
            // Checked right after commitNow, before any answer arrives, so a zero shows the new
            // fragment kept no page from the old one.
            assertEquals(0, again.getAdapter().getItemCount());
            waitFor(() -> again.getAdapter().getItemCount() == 10);
            againRefresh.autoLoadMore();
            waitFor(() -> again.getAdapter().getItemCount() == 12 && againRefresh.getState() == RefreshState.None);

            // ViewModelProvider on the activity returns the instance scoped to that activity.
            TopicViewModel topics = new ViewModelProvider(activity).get(TopicViewModel.class);
            List<TopicListData> pages = new ArrayList<>();
            // Each emission is appended, so the list size counts answers and the index picks one
            // out.
            topics.topicListLiveData.observe(activity, pages::add);
            // Filtered by the second argument, the stub answers a single topic.
            topics.getTopicList(null, "北京", null);
            waitFor(() -> pages.size() == 1);
            assertEquals(1, pages.get(0).getList().size());
            assertEquals("山路越野挑战", pages.get(0).getList().get(0).getTitle());
            // Filtered by the third argument, the first topic returned has activity id "t1", the
            // id the screen was opened with.
            topics.getTopicList(null, null, "湖边");
            waitFor(() -> pages.size() == 2);
            assertEquals("t1", pages.get(1).getList().get(0).getActivityId());

            // A topic that isn't there closes the screen.
            topics.topic.setActivityId("t9");
            topics.getTopic();
            waitFor(activity::isFinishing);
        } finally {
            server.stop();
        }
    }
}
