package com.ralneria.coolplay.activity;

/**
 * Resets the login password.
 */
public class ReplacePassWordActivity extends BaseActivity {
}
