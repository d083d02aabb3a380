package com.ralneria.coolplay.activity;

/**
 * Shows a web page: extras "url" and "title".
 */
public class WebActivity extends BaseActivity {
}
