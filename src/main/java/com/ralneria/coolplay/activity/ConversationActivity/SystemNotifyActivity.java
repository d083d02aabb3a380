/*
 * Shows a live list of notification messages from one notify conversation taken from the socket
 * client's ConversationService, with the newest message first. onCreate builds the conversation
 * and adapter through initConversation and fills notifyList with a first batch. It then registers
 * listeners, so the conversation's callbacks insert, replace, append, remove or clear rows in
 * notifyList and notify the adapter by position. Deletion by swipe, by long press or by the title
 * bar's delete-all button goes through the conversation or the service rather than editing
 * notifyList directly. onResume and onPause push the screen's visibility to the conversation, and
 * onDestroy clears the conversation.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.adapter.NotifyMessageInteractionListener;
import com.ralneria.coolplay.adapter.SystemNotifyAdapter;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.ConversationService;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.im.conversation.SystemNotifyConversation;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class SystemNotifyActivity extends BaseActivity implements NotifyMessageInteractionListener {
    /**
     * Built over notifyList in initConversation; every change below edits notifyList in place and
     * then notifies this adapter with matching positions.
     */
    protected RecyclerView.Adapter adapter;
    protected SystemNotifyConversation conversation;
    protected ConversationService conversationService;
    /**
     * Row data with index 0 as the newest: incoming messages are inserted at 0 and older pages are
     * appended at the end.
     */
    protected List<Message> notifyList = new ArrayList<>();

    private static final String TAG = "SystemNotifyActivity";

    private MyTitleBar titleBar;
    private RecyclerView rv_notify;
    private MaterialSmoothRefreshLayout refreshLayout;
    private ProgressBar progressBar;


    /**
     * Request code checked in onActivityResult, where a returned Topic_1 updates the matching
     * topic notice row.
     */
    public static final int REQUEST_CODE_TO_VERIFY_TOPIC = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_message);
        titleBar = findViewById(R.id.title_bar);
        rv_notify = findViewById(R.id.rv_notify);
        progressBar = findViewById(R.id.progress_bar);
        refreshLayout = findViewById(R.id.refresh_layout);

        conversationService = SocketClient.getInstance().getConversationService();
        // If the service is absent, the method returns before the conversation, adapter and
        // listeners exist, so the lifecycle methods below guard against a null conversation.
        if (conversationService == null) {
            Log.e(TAG, "onCreate: conversationService 为空，，，");
            return;
        }

        // Must run before setAdapter and the listener setup, since it assigns both adapter and
        // conversation.
        initConversation();
        // The first batch goes into notifyList before the adapter is attached, so it appears
        // without any notify call.
        List<Message> messageList = conversation.firstLoadMessage(5);
        notifyList.addAll(messageList);

        rv_notify.setLayoutManager(new LinearLayoutManager(this));
        rv_notify.setAdapter(adapter);
        initMessageListener();
        initRefreshLayout();

        // Enables left and right swipes, each of which deletes the swiped message.
        new ItemTouchHelper(new MyItemTouchHelperCallBack()).attachToRecyclerView(rv_notify);

        // The confirm dialog asks whether to delete all notifications; on confirm the whole
        // conversation is deleted through the service.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog confirmDialog = new ConfirmDialog(SystemNotifyActivity.this,
                        "提示", "确定删除所有通知消息吗？", true);
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        conversationService.deleteConversation(conversation);
                    }
                });
                confirmDialog.show();
            }
        });
    }

    /**
     * Chooses which notify conversation this screen shows; a subclass overrides it to pick another
     * type and must set both conversation and adapter.
     */
    protected void initConversation() {
        conversation = conversationService.getNotifyConversation(SystemNotifyConversation.TYPE_SYSTEM);
        adapter = new SystemNotifyAdapter(SystemNotifyActivity.this, notifyList,
                SystemNotifyActivity.this);
    }

    private void initMessageListener() {
        conversation.setMessageListener(new Conversation.MessageListener() {
            @Override
            public void onReceiveMessage(Message message) {
                // Matching is by message id: a listed id is replaced in place and its row rebound,
                // otherwise the message goes on top and the list scrolls there; only the first
                // match is replaced.
                boolean hasSameMessage = false;
                for (int i = 0; i < notifyList.size(); i++) {
                    Message listedMessage = notifyList.get(i);
                    if (TextUtils.equals(message.getId(), listedMessage.getId())) {
                        hasSameMessage = true;
                        notifyList.set(i, message);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
                if (!hasSameMessage) {
                    notifyList.add(0, message);
                    adapter.notifyItemInserted(0);
                    rv_notify.smoothScrollToPosition(0);
                }
            }

            @Override
            public void onPullDownLoadMoreLocalMessage(final List<Message> messageList) {
                // Ends the load-more indicator started in onLoadingMore; onNoMorePullDownMessage
                // ends it the same way when nothing is left.
                refreshLayout.refreshComplete();
                // Older messages go at the bottom: with 5 rows and 10 loaded, rows 5 through 14
                // are reported as inserted.
                int startPos = notifyList.size();
                notifyList.addAll(messageList);
                adapter.notifyItemRangeInserted(startPos, messageList.size());
            }

            @Override
            public void onNoMorePullDownMessage() {
                refreshLayout.refreshComplete();
            }

            @Override
            public void onPullUpLoadMoreLocalMessage(List<Message> messageList) {

            }

            @Override
            public void onMessageSendStateChange(Message message) {

            }

            @Override
            public void onMessageReadStateChange(Message message) {

            }

            @Override
            public void onTargetUserInfoRefresh(User user) {

            }

            @Override
            public void onMessageDelete(Message message) {
                // indexOf matches with Message.equals rather than by id; a message not in the list
                // is ignored.
                int position = notifyList.indexOf(message);
                if (position != -1) {
                    notifyList.remove(position);
                    adapter.notifyItemRemoved(position);
                    // Rebinds the rows after the removed one so their positions refresh: with 5
                    // rows and index 1 removed, 4 remain and rows 1 to 3 are rebound.
                    adapter.notifyItemRangeChanged(position, notifyList.size() - position);
                }
            }

            @Override
            public void onDeleteAllMessage() {
                notifyList.clear();
                adapter.notifyDataSetChanged();
            }
        });

        // Updates an already listed message in place by id; unlike onReceiveMessage, an unknown id
        // is not added.
        conversation.setSystemNotifyListener(new SystemNotifyConversation.SystemNotifyListener() {
            @Override
            public void onMessageChange(Message message) {
                for (int i = 0; i < notifyList.size(); i++) {
                    Message listedMessage = notifyList.get(i);
                    if (TextUtils.equals(message.getId(), listedMessage.getId())) {
                        notifyList.set(i, message);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Top pull-to-refresh is off and only bottom load-more is on; each load-more asks the
     * conversation for older messages, and the answer arrives through
     * onPullDownLoadMoreLocalMessage or onNoMorePullDownMessage.
     */
    void initRefreshLayout() {
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
            }

            @Override
            public void onLoadingMore() {
                conversation.pullDownLoadMoreMessage();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early for lack of a ConversationService.
        if (conversation != null) {
            conversation.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation != null) {
            // Marks the screen as in the foreground for the conversation; onPause marks it as in
            // the background again.
            conversation.setActivityInBackstage(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (conversation != null) {
            conversation.setActivityInBackstage(true);
        }

    }

    @Override
    public void onMessageRead(int position) {
    }

    @Override
    public void onItemLongClick(final Message message) {
        // notifyList is changed only in the listener callbacks, so this only asks the conversation
        // to delete after confirmation.
        final ConfirmDialog confirmDialog = new ConfirmDialog(SystemNotifyActivity.this,
                "提示", "确定删除该消息吗？", true);
        confirmDialog.setConfirmListener(() -> conversation.deleteMessage(message));
        confirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, leaves the list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_TO_VERIFY_TOPIC) {
            Topic_1 topic = data.getParcelableExtra("topic");
            if (topic == null) {
                return;
            }
            // Finds the topic notice whose extra JSON parses to a Topic_1 with the returned
            // topic's id, replaces its extra with the returned topic, rebinds the row and saves
            // the message through the DAO; only the first match is updated, and notices whose
            // extra parses to null are skipped.
            for (int i = 0; i < notifyList.size(); i++) {
                Message message = notifyList.get(i);
                // sub type 37: topic verification notice
                if (message.getSubType() == 37) {
                    Topic_1 noticeTopic = JSONObject.parseObject(message.getExtra(), Topic_1.class);
                    if (noticeTopic == null) {
                        continue;
                    }
                    if (TextUtils.equals(topic.getId(), noticeTopic.getId())) {
                        message.setExtra(JSONObject.toJSONString(topic));
                        adapter.notifyItemChanged(i);
                        DBManager.getInstance().getDaoSession().getMessageDao().update(message);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Swipe-to-delete callback: the drag flags are 0 and onMove returns false, so rows can be
     * swiped sideways but never reordered.
     */
    public class MyItemTouchHelperCallBack extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The row is not removed here; the message at that adapter position is handed to the
            // conversation for deletion.
            int position = viewHolder.getAdapterPosition();
            conversation.deleteMessage(notifyList.get(position));
        }
    }

}
