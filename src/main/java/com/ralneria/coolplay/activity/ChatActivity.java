/*
 * Shows the messages kept on this device for one conversation, appends incoming ones as they
 * arrive and sends text through IMSClientBootstrap. The Conversation comes from the socket's
 * ConversationService when it has one, and is otherwise built locally from the target's id. A
 * listener set on it adds received messages and clears the list on delete-all, and onDestroy
 * removes the listener. messageList feeds the adapter, which lays a row left or right by comparing
 * the sender with the target.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.ConversationService;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.SocketClient;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with the user in the chatTargetInfo extra: their name, the messages with them
 * kept on this device, and a box that sends a text message.
 */
public class ChatActivity extends BaseActivity {

    private User toChatUser;
    private Conversation conversation;
    private final List<Message> messageList = new ArrayList<>();
    private RecyclerView rv_chat;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The extra must be present: toChatUser is used without a null check here and in send and
        // the adapter.
        toChatUser = getIntent().getParcelableExtra("chatTargetInfo");
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        // Takes the username when there is one, else the nickname.
        titleBar.setTitle(toChatUser.getUsername() != null ? toChatUser.getUsername() : toChatUser.getNickname());
        rv_chat = findViewById(R.id.rv_chat);
        et_content = findViewById(R.id.et_content);

        ConversationService service = SocketClient.getInstance().getConversationService();
        // With no ConversationService from SocketClient, a Conversation is built from the target's
        // uId and the chat type, so local messages still load.
        conversation = service != null ? service.getConversation(toChatUser)
                : new Conversation(toChatUser.getuId(), Conversation.TYPE_CHAT);
        // The list is filled before the adapter is attached, so the first layout already shows the
        // history.
        messageList.addAll(conversation.loadLocalMessages());
        rv_chat.setLayoutManager(new LinearLayoutManager(this));
        rv_chat.setAdapter(new MessageAdapter());
        // Jumps to the newest message, the last in the list.
        rv_chat.scrollToPosition(messageList.size() - 1);
        // Only onReceiveMessage and onDeleteAllMessage change the screen; the other callbacks do
        // nothing.
        conversation.setMessageListener(new Conversation.MessageListener() {
            @Override
            public void onReceiveMessage(Message message) {
                messageList.add(message);
                rv_chat.getAdapter().notifyItemInserted(messageList.size() - 1);
                rv_chat.scrollToPosition(messageList.size() - 1);
            }

            @Override
            public void onPullDownLoadMoreLocalMessage(List<Message> list) {
            }

            @Override
            public void onNoMorePullDownMessage() {
            }

            @Override
            public void onPullUpLoadMoreLocalMessage(List<Message> list) {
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
            }

            @Override
            public void onDeleteAllMessage() {
                messageList.clear();
                rv_chat.getAdapter().notifyDataSetChanged();
            }
        });
        // Marked read only after the listener is set and the history loaded.
        conversation.markRead();
        findViewById(R.id.btn_send).setOnClickListener(v -> send());
    }

    private void send() {
        String text = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Message message = new Message();
        message.setToId(toChatUser.getuId());
        message.setType(Conversation.TYPE_CHAT);
        message.setSubType(0);
        message.setContent(text);
        // A false return means the message was not sent: the login screen opens with a hint, and
        // the typed text stays in the box.
        if (!IMSClientBootstrap.getInstance().sendMessage(message)) {
            LoginActivity.startActivity(this, "发送消息需要先登录");
            return;
        }
        // The box is cleared only after a successful send.
        et_content.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener, so the conversation stops calling into this destroyed screen's
        // views.
        conversation.setMessageListener(null);
    }

    /** One row per message: the other user's on the left, the user's own on the right. */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An empty anonymous holder is enough, because onBindViewHolder looks up tv_content on
            // each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(ChatActivity.this)
                    .inflate(R.layout.item_chat_message, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Message message = messageList.get(position);
            // A message counts as received when its fromId equals the target's uId. Any other
            // sender, the user, gets a green bubble on the right.
            boolean received = TextUtils.equals(message.getFromId(), toChatUser.getuId());
            TextView tv_content = holder.itemView.findViewById(R.id.tv_content);
            tv_content.setText(message.getContent());
            tv_content.setBackgroundResource(received ? R.color.white : R.color.green);
            ((LinearLayout) holder.itemView).setGravity(received ? Gravity.START : Gravity.END);
        }

        @Override
        public int getItemCount() {
            return messageList.size();
        }
    }
}
