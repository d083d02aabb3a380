package com.ralneria.coolplay.activity;

/**
 * The wallet screen, started with a plain Intent.
 */
public class ChangeActivity extends BaseActivity {
}
