// PLACEHOLDER: owned by posts (stands in for the first-commit file; restore it with `git checkout 1275b28 -- <this path>`)
package com.ralneria.coolplay.activity;

public class UserProfileActivity extends BaseActivity {
}
