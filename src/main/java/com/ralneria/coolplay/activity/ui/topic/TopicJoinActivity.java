/*
 * Shows TopicJoinFragment once TopicViewModel has loaded the topic passed in the intent, and hands
 * the loaded topic to TopicJoinViewModel first; a failed load shows a busy message and closes the
 * screen.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.utils.ToastUtil;

/**
 * Hosts TopicJoinFragment for the topic that comes as "topic". TopicViewModel loads the topic
 * first; it is set on TopicJoinViewModel before the fragment is made.
 */
public class TopicJoinActivity extends BaseActivity {

    public static void startActivity(Context context, Topic_1 topic) {
        context.startActivity(new Intent(context, TopicJoinActivity.class).putExtra("topic", topic));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_container);
        ViewModelProvider provider = new ViewModelProvider(this);
        TopicViewModel topicModel = provider.get(TopicViewModel.class);
        // Observed before the load starts; after recreation the LiveData hands its last topic to
        // this new observer, so TopicJoinViewModel is filled again.
        topicModel.topicMutableLiveData.observe(this, topic -> {
            if (topic == null) {
                ToastUtil.show(R.string.system_busy);
                finish();
                return;
            }
            provider.get(TopicJoinViewModel.class).topic = topic;
            // A fragment restored with the activity is kept, so recreation does not add a second
            // one.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, TopicJoinFragment.newInstance())
                        .commitNow();
            }
        });
        // Only the first creation loads; a retained view model already holds the topic.
        if (topicModel.topic == null) {
            topicModel.topic = getIntent().getParcelableExtra("topic");
            topicModel.getTopic();
        }
    }
}
