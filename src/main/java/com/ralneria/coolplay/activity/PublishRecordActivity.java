// PLACEHOLDER: owned by cars (stands in for the first-commit file; restore it with `git checkout 1275b28 -- <this path>`)
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;

public class PublishRecordActivity extends BaseActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PublishRecordActivity.class));
    }
}
