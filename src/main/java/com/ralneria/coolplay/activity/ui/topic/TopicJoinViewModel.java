package com.ralneria.coolplay.activity.ui.topic;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralneria.coolplay.bean.TopicJoinUserListData;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.ActivityService;

import java.util.Map;

/**
 * The users who joined a topic, page by page. The host sets topic before asking.
 */
public class TopicJoinViewModel extends ViewModel {

    public Topic topic;

    /** A page of users, or null when the request failed. */
    public MutableLiveData<TopicJoinUserListData> userListLiveData = new MutableLiveData<>();

    /**
     * next is the cursor of the page to load; empty for the first page.
     */
    public void getTopicJoinUsers(String next) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity_id", topic.getActivityId());
        if (!TextUtils.isEmpty(next)) {
            params.put("next", next);
        }
        RetrofitManager.getInstance().createRequest(ActivityService.class).getJoinUsers(params).enqueue(new HttpCallBack<TopicJoinUserListData>() {
            @Override
            public void onSuccess(TopicJoinUserListData data) {
                userListLiveData.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                userListLiveData.postValue(null);
            }
        });
    }
}
