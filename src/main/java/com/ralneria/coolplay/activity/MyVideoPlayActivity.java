package com.ralneria.coolplay.activity;

/**
 * Plays a video given by the extras videoPath, framePicPath and videoSize. Its content comes in a
 * later issue.
 */
public class MyVideoPlayActivity extends BaseActivity {
}
