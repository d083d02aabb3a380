package com.ralneria.coolplay.activity;

/**
 * The conversation with the user in the chatTargetInfo extra.
 */
public class ChatActivity extends BaseActivity {
}
