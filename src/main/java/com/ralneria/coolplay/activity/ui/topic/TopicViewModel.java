/*
 * Loads a single topic by its activity id and pages through topic lists, posting each response to
 * LiveData and null on error. topic must be set before getTopic and is replaced by the server copy
 * on success, so observers and later calls see the returned topic.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralneria.coolplay.bean.TopicListData;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.ActivityService;

public class TopicViewModel extends ViewModel {
    private static final String TAG = "TopicViewModel";

    public Topic topic;

    public MutableLiveData<Topic> topicMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<TopicListData> topicListLiveData = new MutableLiveData<>();


    /**
     * 获取详情数据
     */
    public void getTopic() {
        // No topic means no activity id to look up, so the call only logs and nothing is posted.
        if (topic == null) {
            Log.e(TAG, "getTopic: topic 为空");
            return;
        }
        RetrofitManager.getInstance().createRequest(ActivityService.class).getTopicById(topic.getActivityId()).enqueue(new HttpCallBack<Topic>() {
            @Override
            public void onSuccess(Topic data) {
                // Later getTopic calls use the activity id of the returned topic.
                topic = data;
                topicMutableLiveData.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                topicMutableLiveData.postValue(null);
            }
        });
    }


    /**
     * 获取活动列表
     *
     * @param next
     * @param city
     * @param key
     */
    public void getTopicList(String next, String city, String key) {
        // Each filter is sent only when non-empty; with cursor, city and key all empty the request
        // carries no parameters at all.
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(next)) {
            params.put("next", next);
        }
        if (!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }
        if (!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }
        RetrofitManager.getInstance().createRequest(ActivityService.class).queryActivityList(params).enqueue(new HttpCallBack<TopicListData>() {
            @Override
            public void onSuccess(TopicListData data) {
                topicListLiveData.postValue(data);
            }

            @Override
            public void onError(int code, String msg) {
                // Observers receive null on failure and must handle it, since neither the error
                // code nor the message is passed on.
                topicListLiveData.postValue(null);
            }
        });
    }
}
