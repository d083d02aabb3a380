/*
 * Shows local search results as a vertical list of conversations built from two database queries.
 * search() empties the shared conversationList, matches users by username and sub-type 0 messages
 * by content, and routes each hit into a Conversation through getConversation. getConversation
 * reuses an entry with the same id or appends a new one. The adapter gets that same list in init,
 * so clearing and refilling it and then calling notifyDataSetChanged is how results reach the
 * screen.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.adapter.LocalSearchAdapter;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.greendao.UserDao;
import com.ralneria.coolplay.im.conversation.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：本地搜索结果
 */
public class LocalSearchView extends RecyclerView implements LocalSearchAdapter.InteractionListener {

    private static final String TAG = "LocalSearchResultView";

    private Context context;

    /**
     * Given to the adapter in init and afterwards only changed in place (cleared and refilled),
     * never reassigned.
     */
    private List<Conversation> conversationList = new ArrayList<>();
    private LocalSearchAdapter localSearchAdapter;

    public LocalSearchView(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LocalSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LocalSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        localSearchAdapter = new LocalSearchAdapter(context, conversationList, this);
        setAdapter(localSearchAdapter);
    }

    /**
     * The keyword is wrapped in % for a LIKE match anywhere in the text. An empty keyword gives
     * "%%", which matches every user and every sub-type 0 message.
     */
    public void search(String keyword) {
        conversationList.clear();
        List<User> userList = DBManager.getInstance().getDaoSession().getUserDao()
                .queryBuilder()
                .where(UserDao.Properties.Username.like("%" + keyword + "%"))
                .orderDesc(UserDao.Properties.CreatedAt)
                .list();
        // Users come newest-created first, so their conversations are appended in that order,
        // ahead of any conversation created only by a message hit. The user's uId serves as the
        // conversation id.
        for (User user : userList) {
            Conversation conversation = getConversation(user.getuId());
            user.setHighlightKeyWord(keyword);
            conversation.setToUser(user);
        }

        // 只搜索子类型为 0 的消息
        List<Message> messageList = DBManager.getInstance().getDaoSession().getMessageDao()
                .queryBuilder()
                .where(MessageDao.Properties.SubType.eq(0),
                        MessageDao.Properties.Content.like("%" + keyword + "%"))
                .orderDesc(MessageDao.Properties.Created)
                .list();
        // A message whose cId equals a matched user's uId joins that user's conversation. Any
        // other cId gets a new conversation. Messages are added newest first.
        for (Message message : messageList) {
            message.setHighlightKeyWord(keyword);
            getConversation(message.getcId()).addMessage(message);
        }
        localSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan by id, so each id appears at most once in the list. A match has its to-user id
     * set to the same cId before it is returned. A miss appends a new conversation at the end.
     */
    public synchronized Conversation getConversation(String cId) {
        for (Conversation conversation : conversationList) {
            if (conversation.getCId().equals(cId)) {
                conversation.setToUserId(cId);
                return conversation;
            }
        }
        Conversation conversation = new Conversation(cId, 0);
        conversationList.add(conversation);
        return conversation;
    }

    @Override
    public void onLongClick(int position, Conversation conversation) {

    }
}
