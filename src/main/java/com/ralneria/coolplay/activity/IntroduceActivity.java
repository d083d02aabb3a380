package com.ralneria.coolplay.activity;

/**
 * The introduction of the company and the app.
 */
public class IntroduceActivity extends BaseActivity {
}
