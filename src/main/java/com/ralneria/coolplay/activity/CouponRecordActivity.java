package com.ralneria.coolplay.activity;

/**
 * The red packet record screen, started with a plain Intent.
 */
public class CouponRecordActivity extends BaseActivity {
}
