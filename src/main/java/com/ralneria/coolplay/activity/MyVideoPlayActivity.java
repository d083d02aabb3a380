package com.ralneria.coolplay.activity;

/**
 * Plays a video given by the extras videoPath, framePicPath and videoSize. It has no content yet.
 */
public class MyVideoPlayActivity extends BaseActivity {
}
