package com.ralneria.coolplay.activity;

/**
 * The recharge record screen, started with a plain Intent.
 */
public class RechargeRecordActivity extends BaseActivity {
}
