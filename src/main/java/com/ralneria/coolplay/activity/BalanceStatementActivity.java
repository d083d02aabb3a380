package com.ralneria.coolplay.activity;

/**
 * The balance statement screen, started with a plain Intent.
 */
public class BalanceStatementActivity extends BaseActivity {
}
