package com.ralneria.coolplay.activity.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.domain.Post;

/**
 * Hosts PostDetailFragment for the post whose id comes as "post_id". The post is set on the
 * activity's PostViewModel before the fragment's view is made; the fragment loads the rest.
 */
public class PostDetailActivity extends BaseActivity {

    public static void startActivity(Context context, String postId) {
        context.startActivity(new Intent(context, PostDetailActivity.class).putExtra("post_id", postId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_container);
        PostViewModel model = ViewModelProviders.of(this).get(PostViewModel.class);
        if (model.post == null) {
            model.post = new Post();
            model.post.id = getIntent().getStringExtra("post_id");
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, PostDetailFragment.newInstance())
                    .commitNow();
        }
    }
}
